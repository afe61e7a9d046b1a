package com.fujia.baselibrary.entity;

/** EventBus event of the base library: turns the home screen's pull-to-refresh on or off. */
public class MessageCameraEvent {
    private final CaptureType type;

    public MessageCameraEvent(CaptureType type) {
        this.type = type;
    }

    public CaptureType getType() {
        return type;
    }

    public enum CaptureType {
        SETTING_REFRESH_ENABLE,
        SETTING_REFRESH_DISABLE
    }
}
