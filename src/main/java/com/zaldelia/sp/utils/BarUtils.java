/*
 * Makes an activity draw edge to edge: the decor view stops fitting content to system windows, and
 * both the status bar and the navigation bar become transparent.
 */
package com.zaldelia.sp.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

public final class BarUtils {

    /** 内容铺到状态栏和导航栏下面，两栏透明 */
    public static void setNavigationBarStatusBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
