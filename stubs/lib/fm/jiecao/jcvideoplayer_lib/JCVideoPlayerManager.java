package fm.jiecao.jcvideoplayer_lib;

import android.view.View;

/**
 * Stand-in for the JieCao player's manager (app's modified copy): which players are on screen.
 * tag names the screen that set the players up last; rootView is where floating copies go.
 */
public class JCVideoPlayerManager {
    public static String tag = "";
    public static View rootView;
    public static JCVideoPlayer FLOATING_FLOOR_JCVD;
    static JCVideoPlayer secondFloor;
    private static JCVideoPlayer firstFloor, standerJcvd;

    public static void setStanderJcvd(JCVideoPlayer player) {
        standerJcvd = player;
    }

    public static void setFirstFloor(JCVideoPlayer player) {
        firstFloor = player;
    }

    public static JCVideoPlayer getSecondFloor() {
        return secondFloor;
    }

    public static JCVideoPlayer getThirdFloor() {
        return FLOATING_FLOOR_JCVD;
    }

    /** The topmost player: floating, else full screen, else the page's. */
    public static JCVideoPlayer getCurrentJcvd() {
        if (FLOATING_FLOOR_JCVD != null) return FLOATING_FLOOR_JCVD;
        if (secondFloor != null) return secondFloor;
        return firstFloor != null ? firstFloor : standerJcvd;
    }
}
