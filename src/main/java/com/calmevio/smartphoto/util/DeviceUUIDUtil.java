package com.calmevio.smartphoto.util;

import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;

/**
 * The UUID that identifies this phone to the server: made once at random and kept in the
 * default preferences file, so it stays the same for as long as the app's data does.
 */
public class DeviceUUIDUtil {
    private static final String DEVICE_UUID = "device.uuid";
    private static final DeviceUUIDUtil INSTANCE = new DeviceUUIDUtil();

    public static DeviceUUIDUtil getInstance() {
        return INSTANCE;
    }

    public synchronized String getUUID() {
        String uuid = SPUtils.getInstance().getString(DEVICE_UUID);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SPUtils.getInstance().put(DEVICE_UUID, uuid);
        }
        return uuid;
    }
}
