package com.calmevio.smartphoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout that reports the soft keyboard: when the window resizes for it, this view shrinks
 * by the keyboard's height, and grows back when it closes.
 */
public class KeyboardLayout extends FrameLayout {

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }

    private KeyboardLayoutListener listener;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && oldh > 0 && h != oldh) {
            listener.onKeyboardStateChanged(h < oldh, Math.max(oldh - h, 0));
        }
    }
}
