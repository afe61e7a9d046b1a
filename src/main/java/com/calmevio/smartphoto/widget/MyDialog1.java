package com.calmevio.smartphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevio.smartphoto.R;

/**
 * Centered dialog with a title, a notice, an input field, a QR-scan button and cancel/confirm
 * buttons. Clicks on btn_sure, scan_qr and btn_cancle go to the listener; cancel also closes it.
 */
public class MyDialog1 extends Dialog implements View.OnClickListener {

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyDialog1 dialog, int id);
    }

    private OnCenterItemClickListener listener;
    private final EditText input;

    public MyDialog1(Context context, int layoutResID) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        input = findViewById(R.id.et_input_dialog);
        for (int id : new int[]{R.id.btn_sure, R.id.btn_cancle, R.id.scan_qr}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancle) dismiss();
        if (listener != null) listener.OnCenterItemClick(this, v.getId());
    }

    public String getInputContent() {
        return input.getText().toString();
    }

    public void setInputContent(String content) {
        input.setText(content);
        input.setSelection(input.getText().length());
    }

    /** Replaces the title and the notice text, e.g. for a confirmation without input. */
    public void setTitleAndNotice(String title, String notice) {
        ((TextView) findViewById(R.id.tv_title_dialog)).setText(title);
        ((TextView) findViewById(R.id.tv_notice_dialog)).setText(notice);
    }

    /** Shows or hides the input field together with its QR-scan button. */
    public void showOrHideInputView(int visibility) {
        input.setVisibility(visibility);
        findViewById(R.id.scan_qr).setVisibility(visibility);
    }

    public void showKeyboard() {
        input.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
