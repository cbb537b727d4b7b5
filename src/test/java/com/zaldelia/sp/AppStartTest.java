/*
 * Checks a first start end to end: the application registers for push with the stub server,
 * MainActivity then shows ScreenBindFragment, and its text views show the check code and device id
 * the server holds for the stored device id.
 */
package com.zaldelia.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.view.home.MainActivity;
import com.zaldelia.sp.view.home.ScreenBindFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class AppStartTest extends AppTestBase {
    /** A new screen registers and shows the bind page with the device id and check code the server issued. */
    @Test
    public void startShowsBindPage() {
        // Waiting on either registration or a failed channel ends the wait at once on failure, so
        // the next assert reports it instead of a timeout.
        await("push registration", () -> !server.received("PushInit").isEmpty() || app.isChannelFailed());
        assertFalse(app.isChannelFailed());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment must also be resumed so its views are filled before they are read.
        await("bind page", () -> main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ScreenBindFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.fl_container).isResumed());
        StubServer.Screen screen = server.screens.get(Profile.getScreenInfo().deviceId);
        assertEquals(screen.checkCode, ((TextView) main.findViewById(R.id.tv_check_code)).getText().toString());
        assertEquals(screen.deviceId, ((TextView) main.findViewById(R.id.tv_device_id)).getText().toString());
    }
}
