/*
 * Declares what the video code needs from a player: a data source to open, media and track
 * information about that source, and one setter for each kind of playback listener. It also
 * declares seeking, plus the current position and the duration, each as a long.
 */
package com.smart.video;

/** The player interface SystemMediaPlayer adapts Android's MediaPlayer to. */
public interface IMediaPlayer {
    void setDataSource(IMediaDataSource mediaDataSource);

    MediaInfo getMediaInfo();

    String getDataSource();

    void setKeepInBackground(boolean keepInBackground);

    /**
     * An array lets a player report any number of tracks, and an empty array reports none.
     */
    ITrackInfo[] getPlayerTrackInfo();

    void setLogEnabled(boolean enable);

    boolean isPlayable();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    int getVideoSarNum();

    int getVideoSarDen();

    /**
     * IllegalStateException is unchecked, so declaring it here names the failure without forcing
     * callers to catch it.
     */
    void seekTo(long msec) throws IllegalStateException;

    long getPlayerCurrentPosition();

    long getPlayerDuration();

    interface OnPreparedListener {
    }

    interface OnCompletionListener {
    }

    interface OnBufferingUpdateListener {
    }

    interface OnSeekCompleteListener {
    }

    interface OnVideoSizeChangedListener {
    }

    interface OnErrorListener {
    }

    interface OnInfoListener {
    }

    interface OnTimedTextListener {
    }
}
