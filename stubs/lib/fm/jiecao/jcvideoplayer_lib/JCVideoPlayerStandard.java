package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the JieCao player's standard skin (see JCVideoPlayer): the player used in layouts. */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    public JCVideoPlayerStandard(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
