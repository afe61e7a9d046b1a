/*
 * A name-editing dialog. The caller builds it with a layout that holds et_input_dialog, btn_sure
 * and btn_cancle, then sets the listener. When btn_sure is pressed, the caller reads the text with
 * getInputContent.
 */
package com.calmevio.smartphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calmevio.smartphoto.R;

/**
 * Centered dialog with one name field, prefilled with the current name. btn_sure goes to the
 * listener, which checks and saves the name; btn_cancle closes the dialog.
 */
public class EditNameDialog extends Dialog implements View.OnClickListener {

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(EditNameDialog dialog, int id);
    }

    private OnCenterItemClickListener listener;
    private final EditText input;

    public EditNameDialog(Context context, int layoutResID, String name) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        input = findViewById(R.id.et_input_dialog);
        input.setText(name);
        // Puts the cursor at the end of the prefilled name, ready for typing.
        input.setSelection(input.getText().length());
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_cancle).setOnClickListener(this);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog without telling the listener. btn_sure does not close it, so
        // the listener must dismiss it once the name is accepted.
        if (v.getId() == R.id.btn_cancle) dismiss();
        else if (listener != null) listener.OnCenterItemClick(this, v.getId());
    }

    public String getInputContent() {
        return input.getText().toString();
    }

    public void showKeyboard() {
        // Focus comes first because the input method shows the keyboard only for a focused view.
        input.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
