package com.calmevio.smartphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calmevio.smartphoto.R;

/**
 * Shows one photo of a send large (history detail screen): the layout given holds an ImageView
 * iv_image_dialog, into which setImagePath loads the photo's path or URL.
 */
public class ImageDialog extends Dialog {
    private final ImageView image;

    public ImageDialog(Context context, int layoutResID) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        image = findViewById(R.id.iv_image_dialog);
    }

    public void setImagePath(String path) {
        Glide.with(getContext()).load(path).error(R.drawable.ic_broken_image_gray).into(image);
    }
}
