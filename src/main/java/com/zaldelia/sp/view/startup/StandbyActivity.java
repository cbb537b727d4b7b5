/*
 * Shows the standby layout and removes itself from the ActivityManager stack once it stops behind
 * another activity, or when it is destroyed.
 */
package com.zaldelia.sp.view.startup;

import android.os.Bundle;

import com.zaldelia.sp.R;
import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.base.BaseActivity;

/**
 * 待机（关机）页：黑屏，开机时另一个页面到了前面，它就离开。
 */
public class StandbyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standby);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 只是熄屏时它仍在栈顶，留下
        if (ActivityManager.Instance().currentActivity() != this) {
            ActivityManager.Instance().popActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Also covers destruction while it is still current, the case onStop leaves in the stack.
        ActivityManager.Instance().popActivity(this);
        super.onDestroy();
    }
}
