/*
 * Custom banner layout that inflates its own children and shows the app version, built once at
 * construction from a format string resource and the version name from AppUtils; the text is never
 * refreshed afterwards.
 */
package com.zaldelia.sp.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldelia.sp.R;
import com.zaldelia.sp.utils.AppUtils;

public class AppBannerView extends RelativeLayout {
    public AppBannerView(Context context) {
        this(context, null);
    }

    public AppBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true the inflater returns this layout itself, so the lookup below
        // searches the freshly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_app_banner, this, true);
        TextView tvAppVersion = view.findViewById(R.id.tv_app_version);
        String appVersion = String.format(getResources().getString(R.string.app_version_f),
                AppUtils.getAppVersionName());
        tvAppVersion.setText(appVersion);
    }

    public AppBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }
}
