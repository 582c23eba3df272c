package com.example.mylibrary.tools;

import android.app.Activity;

import com.example.mylibrary.model.SPModel;

import java.util.UUID;

public class DeviceIdUtil {
    /**
     * Made once, then kept with SPModel, so the id stays the same for this device.
     */
    public static String getDeviceId(Activity activity) {
        String deviceId = SPModel.getUUID(activity);
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            SPModel.setUUID(activity, deviceId);
        }
        return deviceId;
    }
}
