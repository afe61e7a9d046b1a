/*
 * Carries a capture result or a settings change between parts of the app as a CaptureType plus a
 * list of file paths, with an optional info string. CameraActivity builds one after saving a
 * picture or video and posts it on the default EventBus, choosing the type from its caller.
 */
package com.cjt2325.cameralibrary;

import java.util.ArrayList;

public class MessageCameraEvent {

    private String info;

    ArrayList<String> pictureList;
    private CaptureType type;

    public CaptureType getType() {
        return this.type;
    }

    public void setType(CaptureType type) {
        this.type = type;
    }

    public ArrayList<String> getPictureList() {
        return this.pictureList;
    }

    public void setPictureList(ArrayList<String> pictureList) {
        this.pictureList = pictureList;
    }

    /**
     * Leaves info null; the list reference is stored as given, and getPictureList returns that
     * same list.
     */
    public MessageCameraEvent(CaptureType type, ArrayList<String> pictureList) {
        this.type = type;
        this.pictureList = pictureList;
    }

    public String getInfo() {
        return this.info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public enum CaptureType {
        CAPTURE_PICTURE,
        CAPTURE_VIDEO,
        CAPTURE_PICTURE_SEND_PICTURE,
        CAPTURE_PICTURE_SEND_VIDEO,
        MODIFY_AVA,
        MODIFY_USER_NAME,
        UPLOAD_PICTURE,
        UPLOAD_HISTORY,
        SETTING_REFRESH_ENABLE,
        SETTING_REFRESH_DISABLE,
        UPDATE_MESSAGE,
        UPDATE_USER_NAME
    }
}
