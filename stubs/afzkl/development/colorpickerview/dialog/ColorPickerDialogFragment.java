// Stand-in for color-picker-view's ColorPickerDialogFragment and its ColorPickerDialogListener, an
// android.app.DialogFragment: a grid of colour swatches (the initial colour first). A tap on a
// swatch calls the hosting activity's onColorSelected(dialogId, color) and closes; closing calls
// onDialogDismissed(dialogId).
package afzkl.development.colorpickerview.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerDialogFragment extends DialogFragment {
    private static final int[] COLOURS = {Color.WHITE, Color.LTGRAY, Color.GRAY, Color.RED,
            Color.rgb(255, 152, 0), Color.YELLOW, Color.GREEN, Color.rgb(0, 150, 136), Color.CYAN,
            Color.BLUE, Color.rgb(103, 58, 183), Color.MAGENTA};

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    /**
     * okText and showAlpha are ignored here, and the dialog offers only fixed swatches. The
     * library's dialog uses them for its button label and for showing an alpha slider.
     */
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okText, int initialColor, boolean showAlpha) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putInt("color", initialColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int id = getArguments().getInt("id");
        String title = getArguments().getString("title");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        TextView heading = new TextView(getActivity());
        heading.setText(title != null ? title : "Choose a colour");
        heading.setTextSize(18);
        root.addView(heading);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout line = null;
        for (int k = 0; k <= COLOURS.length; k++) {
            final int color = k == 0 ? getArguments().getInt("color") : COLOURS[k - 1];
            if (k % 5 == 0) {
                line = new LinearLayout(getActivity());
                line.setWeightSum(5);
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            View swatch = new View(getActivity());
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(color);
            fill.setStroke(2, Color.GRAY);
            swatch.setBackground(fill);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            params.setMargins(6, 6, 6, 6);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ColorPickerDialogListener) getActivity()).onColorSelected(id, color);
                    dismiss();
                }
            });
            line.addView(swatch, params);
        }
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            ((ColorPickerDialogListener) getActivity()).onDialogDismissed(getArguments().getInt("id"));
        }
    }
}
