/*
 * Reads this app's package name, version code and version name from PackageManager, and hands an
 * APK file to the system installer through a FileProvider URI. Both version getters share one
 * lookup helper that returns null when the package is not found.
 */
package com.zaldelia.sp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;

/** 本应用的包信息与安装 */
public final class AppUtils {

    public static String getAppPackageName() {
        return Utils.getContext().getPackageName();
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        // The long version code is cast to int, so only its low 32 bits are kept; -1 marks a
        // failed lookup.
        return info == null ? -1 : (int) PackageInfoCompat.getLongVersionCode(info);
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        try {
            return Utils.getContext().getPackageManager().getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 本应用能否安装应用包 */
    public static boolean canAppUpgrade(Context context) {
        // Before Android O there is no per-app install permission to check, so true is returned.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || context.getPackageManager().canRequestPackageInstalls();
    }

    /** 通过 FileProvider 交给系统安装 */
    public static void installApp(File file, String authority) {
        Context context = Utils.getContext();
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK lets startActivity run
        // from a non-Activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
