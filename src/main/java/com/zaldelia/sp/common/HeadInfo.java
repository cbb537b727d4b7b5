/*
 * Reads the CHANNEL meta-data string from the app's manifest. It returns an empty string when
 * there is no meta-data bundle, when the key is absent or when the package lookup fails.
 */
package com.zaldelia.sp.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HeadInfo {
    /** 渠道号：manifest 中的 meta-data CHANNEL */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
