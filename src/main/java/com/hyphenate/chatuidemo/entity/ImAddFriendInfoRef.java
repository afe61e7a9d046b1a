package com.hyphenate.chatuidemo.entity;

/** A contact to invite to an IM call, by its call user name. */
public class ImAddFriendInfoRef {
    private String videoCallName;

    public String getVideoCallName() {
        return videoCallName;
    }

    public void setVideoCallName(String videoCallName) {
        this.videoCallName = videoCallName;
    }
}
