/*
 * Holds one push message read from JSON. The field names match the JSON keys, so Gson fills the
 * fields by name. Every field starts empty or zero, so a key missing from the JSON keeps that
 * default instead of becoming null.
 */
package com.calmevio.smartphoto.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

public class PushMessageEntity {
    public int sender_id = 0;
    public String sender_name = "";
    public String sender_remarkname = "";
    public String sender_accepted = "";
    public String sender_imei = "";
    public String sender_isReceive = "";
    public String key = "";
    public int sender_account = 0;
    public String sender_avatar = "";
    public String sender_platform = "";
    public int receive_id = 0;
    public String receive_name = "";
    public String to_fcm_token = "";
    public JsonArray text = new JsonArray();
    public String file_name = "";
    public String url = "";
    public String type = "";
    public String isAdmin = "";
    public String platform = "";
    public String ifAccept = "";
    public double deviceFlow = 0;
    public double topUpFlow = 0;
    public long time = 0;
    public long unixtimestamp = 0;
    public String userEmail = "";
    public String filePath = "";
    public String sender_nickname = "";
    public String md5 = "";
    public JsonArray mess = new JsonArray();
    public double filesize = 0;

    /**
     * Never returns null. Null, blank or unparsable input, or input that Gson turns into null
     * (such as the text null), yields a fresh all-default entity. For example, {"type":"x"} gives
     * type "x", and every other field keeps its default.
     */
    public static PushMessageEntity strJsonToDescription(String strJson) {
        PushMessageEntity messageEntity = null;
        if (strJson != null && !strJson.trim().isEmpty()) {
            try {
                //将json转化成对象
                messageEntity = new Gson().fromJson(strJson, PushMessageEntity.class);
            } catch (Exception exception) {
                // A parse error is only printed, and the caller then gets the same all-default
                // object as for empty input.
                exception.printStackTrace();
            }
            //json不对，则返回空对象，避免产生空指针
            if (null == messageEntity) {
                messageEntity = new PushMessageEntity();
            }
        } else {
            messageEntity = new PushMessageEntity();
        }
        return messageEntity;
    }

}
