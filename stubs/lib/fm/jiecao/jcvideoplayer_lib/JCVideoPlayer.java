package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Stand-in for the JieCao player (fm.jiecao.jcvideoplayer_lib, the app's modified copy; the served
 * 5.7 lacks these members): a plain player over android.widget.VideoView. The thumbnail covers the
 * video until the start button plays it; states: -1 none, 0 set up, 2 playing, 5 paused.
 * Floors: the player in the page (first), a full-screen copy (second, JCVideoPlayerManager) and a
 * floating copy over the manager's rootView (third, FLOATING_FLOOR_JCVD); backPress closes a copy.
 * The VideoView opens the file once its surface exists (not under Robolectric).
 */
public class JCVideoPlayer extends FrameLayout {
    public int currentState = -1;
    public String url = "";
    public ImageView thumbImageView, startButton, backButton, tinyBackImageView, fullscreenButton;
    protected final VideoView videoView;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(-1, -1, Gravity.CENTER));
        thumbImageView = icon(0, -1, Gravity.CENTER);
        startButton = icon(android.R.drawable.ic_media_play, -2, Gravity.CENTER);
        backButton = icon(android.R.drawable.ic_menu_close_clear_cancel, -2, Gravity.TOP | Gravity.START);
        tinyBackImageView = icon(android.R.drawable.ic_menu_close_clear_cancel, -2, Gravity.TOP | Gravity.END);
        fullscreenButton = icon(android.R.drawable.ic_menu_crop, -2, Gravity.BOTTOM | Gravity.END);
        backButton.setVisibility(GONE);
        tinyBackImageView.setVisibility(GONE);
        fullscreenButton.setVisibility(GONE);
        startButton.setOnClickListener(v -> {
            if (currentState == 2) pause(); else start();
        });
        backButton.setOnClickListener(v -> backPress());
        tinyBackImageView.setOnClickListener(v -> backPress());
        fullscreenButton.setOnClickListener(v -> startFullscreen());
        videoView.setOnCompletionListener(mp -> setUp(url, 0));
    }

    private ImageView icon(int res, int size, int gravity) {
        ImageView v = new ImageView(getContext());
        if (res != 0) v.setImageResource(res);
        addView(v, new LayoutParams(size, size, gravity));
        return v;
    }

    public void setUp(String url, int screen, Object... objects) {
        videoView.stopPlayback();
        this.url = url;
        currentState = 0;
        thumbImageView.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    private void start() {
        if (url == null || url.isEmpty()) return;
        if (currentState != 5) videoView.setVideoPath(url);
        videoView.start();
        currentState = 2;
        thumbImageView.setVisibility(INVISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    public void pause() {
        if (currentState != 2) return;
        videoView.pause();
        currentState = 5;
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public void release() {
        videoView.stopPlayback();
        currentState = -1;
    }

    /** true shows the button that opens the full-screen copy. */
    public void setFullScreenModel(boolean fullScreenModel) {
        fullscreenButton.setVisibility(fullScreenModel ? VISIBLE : GONE);
    }

    /** A copy of this player (same class) showing the same media, playing if this one was. */
    protected JCVideoPlayer copyInto(ViewGroup parent, ViewGroup.LayoutParams params, String url) {
        JCVideoPlayer copy;
        try {
            copy = getClass().getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        copy.setUp(url, 0);
        copy.thumbImageView.setImageDrawable(thumbImageView.getDrawable());
        copy.startButton.setVisibility(startButton.getVisibility());
        copy.backButton.setVisibility(VISIBLE);
        parent.addView(copy, params);
        if (currentState == 2 && TextUtils.equals(url, this.url)) {
            pause();
            copy.start();
        }
        return copy;
    }

    private void startFullscreen() {
        ViewGroup content = getRootView().findViewById(android.R.id.content);
        JCVideoPlayerManager.secondFloor = copyInto(content, new ViewGroup.LayoutParams(-1, -1), url);
    }

    public void switchToFloatWindow(String url) {
        ViewGroup root = (ViewGroup) floatRoot();
        int w = root.getWidth() / 2;
        setFloatFloor(copyInto(root, new LayoutParams(w, w * 9 / 16, Gravity.TOP | Gravity.END), url));
    }

    /** Closes this player when it is the full-screen or floating copy; the page's player stays. */
    public void backPress() {
        if (this == JCVideoPlayerManager.secondFloor) JCVideoPlayerManager.secondFloor = null;
        else if (this == getFloatFloor()) setFloatFloor(null);
        else return;
        videoView.stopPlayback();
        ((ViewGroup) getParent()).removeView(this);
    }

    protected View floatRoot() {
        return JCVideoPlayerManager.rootView;
    }

    protected JCVideoPlayer getFloatFloor() {
        return JCVideoPlayerManager.FLOATING_FLOOR_JCVD;
    }

    protected void setFloatFloor(JCVideoPlayer player) {
        JCVideoPlayerManager.FLOATING_FLOOR_JCVD = player;
    }
}
