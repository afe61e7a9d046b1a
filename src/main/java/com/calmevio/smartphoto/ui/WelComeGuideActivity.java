package com.calmevio.smartphoto.ui;

import android.content.Intent;

import com.calmevio.smartphoto.common.User;

/**
 * The guide shown at start, after the privacy dialog. Its end leads on: to the home screen for a
 * user who has bound a frame, else to the first-run screen.
 */
public class WelComeGuideActivity extends GuideFrameActivity {

    @Override
    public void doDoneEvent() {
        Class<?> next = User.INSTANCE.getBindedDevice() ? HomeActivityKt.class : SigninActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
