package com.calmevio.smartphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calmevio.smartphoto.R;

/**
 * Centered dialog that asks before an operation: the tip text over cancel and confirm. btn_sure goes
 * to the listener, which runs the operation; btn_cancle closes the dialog.
 */
public class OperationTipDialog extends Dialog implements View.OnClickListener {

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(OperationTipDialog dialog, int id);
    }

    private OnCenterItemClickListener listener;

    public OperationTipDialog(Context context, int layoutResID, String tip) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        ((TextView) findViewById(R.id.tv_tip_dialog)).setText(tip);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_cancle).setOnClickListener(this);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancle) dismiss();
        else if (listener != null) listener.OnCenterItemClick(this, v.getId());
    }
}
