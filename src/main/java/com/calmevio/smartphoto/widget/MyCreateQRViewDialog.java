package com.calmevio.smartphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import com.calmevio.smartphoto.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Shows a frame's connection code as a QR image, for another phone to scan and add the frame.
 */
public class MyCreateQRViewDialog extends Dialog {

    public MyCreateQRViewDialog(Context context, int layoutResID) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
    }

    public void createQRCode(String code) {
        try {
            ((ImageView) findViewById(R.id.iv_qrcode_dialog))
                    .setImageBitmap(new BarcodeEncoder().encodeBitmap(code, BarcodeFormat.QR_CODE, 600, 600));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
