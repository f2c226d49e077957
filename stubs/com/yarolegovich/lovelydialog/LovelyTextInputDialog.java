// Stand-in for LovelyDialog (not on Maven Central).
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Built on AlertDialog.Builder, so the shown dialog is a plain AlertDialog with a custom title and
 * an EditText; the LovelyDialog library uses its own dialog class and layout.
 */
public class LovelyTextInputDialog extends AlertDialog.Builder {
    TextView top;
    EditText field;

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    public LovelyTextInputDialog(Context context) {
        super(context);
        setCustomTitle(top = new TextView(context)).setView(field = new EditText(context));
        top.setTextColor(0xFFFFFFFF);
    }

    public LovelyTextInputDialog setTopColor(int color) {
        top.setBackgroundColor(color);
        return this;
    }

    @Override
    public LovelyTextInputDialog setTitle(CharSequence title) {
        top.setText(title);
        return this;
    }

    @Override
    public LovelyTextInputDialog setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(String text, OnTextInputConfirmListener listener) {
        // Hands over the text with no check and closes the dialog; the library can apply an input
        // filter and keep the dialog open when the text is rejected.
        setPositiveButton(text, (dialog, which) -> listener.onTextInputConfirmed(field.getText().toString()));
        return this;
    }
}
