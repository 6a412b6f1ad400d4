/*
 * Takes typed text and a chosen colour and draws them with drawText into a transparent bitmap
 * sized to fit the text. The PNG bytes go back to the caller. textColor is shared between the
 * colour buttons and drawText, so the last colour tapped before Done is the one drawn.
 */
package com.garreza.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * Text for a sticker: a text field and a colour row. Done returns RESULT_OK with "Bitmap", the PNG
 * bytes of the text drawn in that colour on a transparent bitmap. Empty text is refused.
 */
public class TextFormatActivity extends AppCompatActivity {
    private EditText textInput;
    private int textColor = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_format);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Text");

        textInput = (EditText) findViewById(R.id.text_input);
        // Each colour button carries its colour as its tag.
        LinearLayout colorList = (LinearLayout) findViewById(R.id.color_list);
        for (int i = 0; i < colorList.getChildCount(); i++) {
            colorList.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tag must be a String that Color.parseColor accepts: a tag of another
                    // type fails the cast, and an unknown colour name throws
                    // IllegalArgumentException.
                    textColor = Color.parseColor((String) v.getTag());
                    textInput.setTextColor(textColor);
                }
            });
        }
        findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                // Text of only whitespace counts as empty, but accepted text is drawn untrimmed,
                // with its leading and trailing spaces.
                if (text.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please type some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("Bitmap", drawText(text));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private byte[] drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        // The size scales with screen density, so it is 96 pixels at density 2.
        paint.setTextSize(48 * getResources().getDisplayMetrics().density);
        int padding = 8;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
        // ascent is negative, so descent minus ascent is the full line height: with ascent -90 and
        // descent 24 the bitmap is 114 + 16 = 130 pixels tall.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The baseline sits at padding minus ascent, here 8 + 90 = 98, which puts the tallest
        // glyphs just below the top padding.
        new Canvas(bitmap).drawText(text, padding, padding - metrics.ascent, paint);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
