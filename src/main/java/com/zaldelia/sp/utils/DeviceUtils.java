/*
 * Builds a ScreenInfo snapshot from several sources: the device UUID, the real display size in
 * pixels, the free bytes on external storage and the last location cached by AMapLoc.
 */
package com.zaldelia.sp.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;

import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.view.common.AMapLoc;

public final class DeviceUtils {

    /** 本机的屏体信息：设备号、屏幕实际尺寸、外部存储可用空间、最近的定位 */
    public static ScreenInfo getScreenInfo(Context context) {
        ScreenInfo info = new ScreenInfo();
        info.deviceId = Utils.getDeviceUUID();

        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so a 1920x1080 panel reports 1920 by 1080
        // even while the bars are shown.
        dm.getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics);
        info.screenWidth = metrics.widthPixels;
        info.screenHeight = metrics.heightPixels;

        info.extAvailSize = new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();

        Location location = AMapLoc.getLastLocation();
        // Without a fix, latitude and longitude keep whatever ScreenInfo initialises them to.
        if (location != null) {
            info.latitude = location.getLatitude();
            info.longitude = location.getLongitude();
        }
        return info;
    }
}
