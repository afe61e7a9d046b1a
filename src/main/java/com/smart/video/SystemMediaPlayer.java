/*
 * Adapts the platform MediaPlayer to the IMediaPlayer interface. Only position and duration are
 * passed through to the inherited player. The other overrides shown do nothing or return null,
 * false, zero or an empty array. Listeners given to the IMediaPlayer setters are never registered.
 * Those setters are overloads, so the inherited MediaPlayer setters with platform listener types
 * still work.
 */
package com.smart.video;

import android.media.MediaPlayer;

public class SystemMediaPlayer extends MediaPlayer implements IMediaPlayer {

    /**
     * The data source is ignored, so playback input must be set through the inherited
     * setDataSource overloads.
     */
    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {

    }

    @Override
    public MediaInfo getMediaInfo() {
        return null;
    }

    @Override
    public String getDataSource() {
        return null;
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {

    }

    @Override
    public ITrackInfo[] getPlayerTrackInfo() {
        // Returns a new zero-length array rather than null, so callers can loop over it without a
        // null check.
        return new ITrackInfo[0];
    }

    @Override
    public void setLogEnabled(boolean enable) {

    }

    /**
     * Always reports false, whatever state the player is in.
     */
    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {

    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {

    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {

    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {

    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {

    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {

    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {

    }

    @Override
    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener) {

    }

    /**
     * Both sample aspect values are zero, so a caller that divides numerator by denominator must
     * check for zero first.
     */
    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        return 0;
    }

    /**
     * This long overload is a no-op. Seeking only takes effect through the inherited seekTo
     * methods.
     */
    @Override
    public void seekTo(long msec) throws IllegalStateException {

    }

    @Override
    public long getPlayerCurrentPosition() {
        // Widens the inherited int millisecond position to long.
        return getCurrentPosition();
    }

    @Override
    public long getPlayerDuration() {
        return getDuration();
    }
}
