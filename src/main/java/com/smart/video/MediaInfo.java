/*
 * Plain holder for the player name and the names of the audio and video decoders.
 */
package com.smart.video;

public class MediaInfo {
    public String mMediaPlayerName;

    public String mVideoDecoder;
    public String mVideoDecoderImpl;

    public String mAudioDecoder;
    public String mAudioDecoderImpl;
}
