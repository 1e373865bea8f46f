/*
 * Reports whether a MediaRecorder's microphone is blocked. Only when the manufacturer equals
 * HUAWEI, ignoring case, does it read a vendor-specific flag by reflection; every other device and
 * a null recorder yield false.
 */
package com.zennotec.android.commons.equipment;

import android.media.MediaRecorder;

import com.zennotec.android.commons.utils.DeviceInfoUtils;

import java.lang.reflect.Field;

/**
 * MediaRecorder工具类
 */
public class MediaRecordUtils {

    /**
     * 检查MediaRecorder是否被锁定，目前谷歌没有直接提供API进行判断，硬件可能提供操作系统定制接口。
     * @param mediaRecorder 
     * @return true如果麦克风资源被锁定
     */
    public static boolean isMediaRecordBlocked(MediaRecorder mediaRecorder) {
        boolean result = false;
        if (mediaRecorder != null) {
            String deviceManufacturer = DeviceInfoUtils.getManufacturer();
            if ("HUAWEI".equalsIgnoreCase(deviceManufacturer)) {
                result = isHuaweiDeviceMediaRecordBlocked(mediaRecorder);
            }
        }
        return result;
    }

    private static boolean isHuaweiDeviceMediaRecordBlocked(MediaRecorder mediaRecorder) {
        try {
            // getDeclaredField finds only fields declared directly on the recorder's runtime
            // class, not inherited ones; if the field is absent it throws, and the catch below
            // turns that into false.
            Field f = mediaRecorder.getClass().getDeclaredField("mAudioRecordPermission");
            if (f != null) {
                f.setAccessible(true);
            }
            Object audioRecordPermission = f.get(mediaRecorder);
            if (audioRecordPermission != null) {
                // getField finds only public fields, inherited ones included, on the permission
                // object's class.
                Field fBlocked = audioRecordPermission.getClass().getField("isAudioRecordBlocked");
                if (fBlocked != null) {
                    return fBlocked.getBoolean(audioRecordPermission);
                }
            }
        } catch (Exception e) {
        }

        // Reached when the permission object is null or when any reflective step threw.
        return false;
    }
}
