package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the app's photo skin of the JieCao player (see JCVideoPlayer): shows a photo in
 * thumbImageView; its floating copy is kept by JCPhotoPlayerManager.
 */
public class JCPhotoPlayerStandard extends JCVideoPlayerStandard {
    public JCPhotoPlayerStandard(Context context) {
        super(context);
    }

    public JCPhotoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A floating copy width x height at the top of JCPhotoPlayerManager.rootView. */
    public void switchToFloatWindow(String url, int width, int height, boolean isSmart) {
        setFloatFloor(copyInto((ViewGroup) floatRoot(), new LayoutParams(width, height, Gravity.TOP), url));
    }

    @Override
    protected View floatRoot() {
        return JCPhotoPlayerManager.rootView;
    }

    @Override
    protected JCVideoPlayer getFloatFloor() {
        return JCPhotoPlayerManager.FLOATING_FLOOR_JCVD;
    }

    @Override
    protected void setFloatFloor(JCVideoPlayer player) {
        JCPhotoPlayerManager.FLOATING_FLOOR_JCVD = (JCPhotoPlayerStandard) player;
    }
}
