package com.smart.video;

/** A track (video, audio, subtitle) of the media a player has open. */
public interface ITrackInfo {
}
