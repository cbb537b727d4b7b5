package com.zaldelia.sp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.view.common.ScreenViewModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server (once, on the port the API settings name) before the application is
 * created, so its push registration reaches it; grants what a user would grant; waits on the main
 * looper for answers that come from the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    protected static StubServer server;
    protected MainApplication app;

    @Before
    public void startApp() throws IOException {
        if (server == null) server = StubServer.start(Integer.getInteger("stub.server.port", 8480));
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // activities of earlier tests stay in the static stack
        Activity old;
        while ((old = ActivityManager.Instance().currentActivity()) != null) ActivityManager.Instance().popActivity(old);
        ScreenViewModel.manualPlay = false;
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
