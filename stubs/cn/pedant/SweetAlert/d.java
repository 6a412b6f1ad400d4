// Stand-in for sweet-alert-dialog's SweetAlertDialog (obfuscated cn.pedant.SweetAlert.d) and its
// OnSweetClickListener ("d.a"): a Dialog with a coloured type mark, a title, a text and
// confirm/cancel buttons (the cancel button shows once its text is set). Types: 0 normal, 1 error,
// 2 success, 3 warning; a(int) changes the type of the showing dialog in place. Views made in code.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class d extends Dialog {
    private final TextView mark, title, text;
    private final Button confirm, cancel;
    private a confirmListener, cancelListener;

    public interface a {
        void a(d dialog);
    }

    public d(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(40, 40, 40, 40);
        mark = new TextView(context);
        mark.setTextSize(32);
        mark.setTextColor(Color.WHITE);
        mark.setGravity(Gravity.CENTER);
        root.addView(mark, new LinearLayout.LayoutParams(96, 96));
        title = new TextView(context);
        title.setTextSize(22);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        text = new TextView(context);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        cancel = new Button(context);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.a(d.this);
                } else {
                    cancel();
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        confirm = new Button(context);
        confirm.setText("OK");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.a(d.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        a(type);
    }

    /** Changes the type mark: 1 error, 2 success, 3 warning, otherwise none. */
    public void a(int type) {
        String[] marks = {"", "\u2715", "\u2713", "!"};
        int[] colours = {Color.TRANSPARENT, Color.rgb(242, 116, 116), Color.rgb(165, 220, 134), Color.rgb(248, 187, 134)};
        int k = type >= 0 && type < marks.length ? type : 0;
        mark.setText(marks[k]);
        mark.setBackgroundColor(colours[k]);
        mark.setVisibility(k == 0 ? View.GONE : View.VISIBLE);
    }

    public d a(String title) {
        this.title.setText(title);
        return this;
    }

    public d b(String text) {
        this.text.setText(text);
        return this;
    }

    public d c(String cancelText) {
        cancel.setText(cancelText);
        cancel.setVisibility(View.VISIBLE);
        return this;
    }

    public d d(String confirmText) {
        confirm.setText(confirmText);
        return this;
    }

    public d a(a listener) {
        cancelListener = listener;
        return this;
    }

    public d b(a listener) {
        confirmListener = listener;
        return this;
    }
}
