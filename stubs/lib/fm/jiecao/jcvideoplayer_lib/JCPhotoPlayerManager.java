package fm.jiecao.jcvideoplayer_lib;

import android.view.View;

/** Stand-in for the app's photo-player manager (see JCVideoPlayerManager), kept apart from the video one. */
public class JCPhotoPlayerManager {
    public static View rootView;
    public static JCPhotoPlayerStandard FLOATING_FLOOR_JCVD;
    private static JCPhotoPlayerStandard firstFloor, standerJcvd;

    public static void setStanderJcvd(JCPhotoPlayerStandard player) {
        standerJcvd = player;
    }

    public static void setFirstFloor(JCPhotoPlayerStandard player) {
        firstFloor = player;
    }

    public static JCPhotoPlayerStandard getThirdFloor() {
        return FLOATING_FLOOR_JCVD;
    }

    /** The floating player if one is open, else the page's. */
    public static JCPhotoPlayerStandard getCurrentJcvd() {
        if (FLOATING_FLOOR_JCVD != null) return FLOATING_FLOOR_JCVD;
        return firstFloor != null ? firstFloor : standerJcvd;
    }
}
