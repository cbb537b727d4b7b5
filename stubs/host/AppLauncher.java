/*
 * Does the host's part for the app (Robolectric is its host here, in place of a TV box): starts the
 * stand-in server unless one answers on stub.server.port, creates the Application and MainActivity,
 * grants what a user would grant, runs the main looper in real time for launch.seconds, starts,
 * covers and destroys activities as the system would, gives videos their media info and surfaces,
 * reads each http video source to its end as a device's player streams it, keeps the location
 * providers on with the fix in launch.location ("lat,lng"), presses the remote's keys named in
 * launch.keys, and prints each page as it changes, with a PNG of the window under target/launcher/<run>/.
 * Not a test. Run: mvn -q test -Dtest=AppLauncher -Dlaunch.seconds=90
 */
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zaldelia.sp.view.home.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    private final File out = new File("target/launcher/" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()));
    private final long begin = System.currentTimeMillis();
    private final List<String> keys = new ArrayList<>(Arrays.asList(System.getProperty("launch.keys", "").split(",")));
    private String lastPage = "";
    private File png;
    private long pngAt;
    private int shots, toasts;

    private static StubServer server;

    /** Before the Application is created, so that its push registration finds the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        int port = Integer.getInteger("stub.server.port", 8480);
        server = answers(port) ? null : StubServer.start(port);
        System.out.println(server == null ? "[host] joining the server on port " + port : "[host] stub server on port " + port);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // one shared storage (Downloads inside it, as on a device): 8 GB, 4 GB free (4 KB blocks)
        Path sdcard = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        ShadowStatFs.registerStats("/", 2097152, 1048576, 1048576);
        // every video source plays for 10 s; the player streams an http one
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            stream(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String[] at = System.getProperty("launch.location", "31.2304,121.4737").split(",");
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(Double.parseDouble(at[0].trim()));
        place.setLongitude(Double.parseDouble(at[1].trim()));
        long fixAt = 0;
        // a TV box has a remote control, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        out.mkdirs();

        start(new Intent(app, MainActivity.class));
        long seconds = Long.getLong("launch.seconds", 90), end = begin + seconds * 1000, last = System.currentTimeMillis();
        Intent next;
        while (System.currentTimeMillis() < end && !stack.isEmpty() && !ShadowProcess.wasKilled(Process.myPid())) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) destroy(stack.remove(i));
            }
            if (stack.isEmpty()) break;
            resume(stack.get(stack.size() - 1));
            if (now >= fixAt) {
                // a fix a minute, as a device's provider gives one
                fixAt = now + 60000;
                Location fix = new Location(place);
                fix.setTime(now);
                shadowOf(location).simulateLocation(fix);
            }
            surfaces(top().getWindow().getDecorView());
            press();
            show();
        }
        System.out.println(ShadowProcess.wasKilled(Process.myPid()) ? "[host] the app ended its process"
                : stack.isEmpty() ? "[host] the app has no activity left" : "[host] " + seconds + " s are up");
    }

    /** Starts an activity as the system would; outside targets (settings, installer) are only printed. */
    private void start(Intent intent) throws Exception {
        // An intent with no component is printed and dropped even when it would resolve to one of
        // the app's own activities, whereas Android resolves implicit intents through intent
        // filters.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("[host] " + time() + " asked to start outside the app: " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        for (int i = stack.size() - 1; i >= 0; i--) {
            // A singleInstance activity is looked up and cleared to within this one stack, like
            // singleTask, whereas on Android it runs alone in a task of its own; intent flags such
            // as FLAG_ACTIVITY_CLEAR_TOP or NEW_TASK are never read here, though Android acts on
            // them.
            boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1);
            if (single && stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
                // an existing instance takes the intent; the ones above it go
                while (stack.size() > i + 1) destroy(stack.remove(stack.size() - 1));
                stack.get(i).newIntent(intent);
                resume(stack.get(i));
                return;
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && state(below) == Lifecycle.State.RESUMED) below.pause();
        // The activity below is always stopped once the new one is set up, even when the new one
        // is translucent or a dialog theme, whereas Android leaves the one below paused and
        // visible in that case.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null && state(below) == Lifecycle.State.STARTED) below.stop();
    }

    private static Lifecycle.State state(ActivityController<? extends Activity> c) {
        return ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
    }

    private static void resume(ActivityController<? extends Activity> c) {
        if (state(c) == Lifecycle.State.CREATED) c.restart();
        if (state(c) == Lifecycle.State.STARTED) c.resume();
    }

    private static void destroy(ActivityController<? extends Activity> c) {
        if (state(c) == Lifecycle.State.RESUMED) c.pause();
        if (state(c) == Lifecycle.State.STARTED) c.stop();
        if (state(c) != Lifecycle.State.DESTROYED) c.destroy();
    }

    /** The remote control: launch.keys="12:DPAD_CENTER,20:BACK" presses each key at that second. */
    private void press() {
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String[] k = it.next().split(":");
            if (k.length == 2 && System.currentTimeMillis() - begin < Double.parseDouble(k[0]) * 1000) continue;
            it.remove();
            if (k.length != 2) continue;
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + k[1].trim());
            Dialog d = dialog();
            Window w = d != null ? d.getWindow() : top().getWindow();
            boolean used = false;
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // Keys go straight to the window callback, so the input method, key pre-IME
                // handling and system keys that Android's input pipeline would see first are
                // skipped.
                used |= w.getCallback().dispatchKeyEvent(new KeyEvent(action, code));
            }
            // arrows nobody used move the focus, as the window system does
            int dir = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            View next = used || dir == 0 || w.getCurrentFocus() == null ? null : w.getCurrentFocus().focusSearch(dir);
            if (next != null) next.requestFocus(dir);
            System.out.println("[key] " + time() + " " + k[1].trim());
        }
    }

    /** A device's player reads an http(s) source to its end, off the main thread; the cache proxy keeps what passes. */
    private void stream(DataSource source) {
        String url;
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            url = (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!url.startsWith("http")) return;
        new Thread(() -> {
            long n = 0;
            try (InputStream in = new URL(url).openStream()) {
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) != -1; ) n += r;
                System.out.println("[host] " + time() + " player read " + url + ": " + n + " bytes");
            } catch (IOException e) {
                System.out.println("[host] " + time() + " player could not read " + url + ": " + e);
            }
        }, "player").start();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Hands each new TextureView a surface, as the window system would. */
    private void surfaces(View v) {
        if (v instanceof TextureView) {
            TextureView t = (TextureView) v;
            if (t.isAttachedToWindow() && t.getSurfaceTextureListener() != null && t.getSurfaceTexture() == null && surfaced.add(t)) {
                // The surface is a SurfaceTexture on texture name 0, sized at least 1×1 for views
                // not yet laid out. Each view gets it once, and onSurfaceTextureSizeChanged and
                // onSurfaceTextureDestroyed are never called, whereas Android reports size changes
                // and destroys the surface when the view is detached.
                t.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), Math.max(1, t.getWidth()), Math.max(1, t.getHeight()));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Prints the page (activity / fragments: visible texts) when it changed; its PNG follows once it settled. */
    private void show() throws Exception {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + time() + " " + ShadowToast.getTextOfLatestToast());
        }
        Activity a = top();
        StringBuilder page = new StringBuilder(a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) page.append(" / ").append(f.getClass().getSimpleName());
            }
        }
        List<String> texts = new ArrayList<>();
        texts(a.getWindow().getDecorView(), texts);
        Dialog d = dialog();
        if (d != null) {
            texts.add("[对话框]");
            texts(d.getWindow().getDecorView(), texts);
        }
        String text = page + ": " + String.join(" | ", texts);
        if (!text.equals(lastPage)) {
            lastPage = text;
            png = new File(out, String.format("%03d-%s.png", ++shots, page.toString().replace(" / ", "-")));
            pngAt = System.currentTimeMillis() + 700;
            System.out.println("[page] " + time() + " " + text + "  -> " + png);
        }
        View root = a.getWindow().getDecorView();
        if (png == null || System.currentTimeMillis() < pngAt || root.getWidth() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // A dialog's window is drawn centred over the activity whatever its gravity or
            // offsets, whereas Android places it by its window attributes.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        png = null;
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.getWindow() != null ? d : null;
    }

    private static void texts(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private String time() {
        return String.format("%5.1fs", (System.currentTimeMillis() - begin) / 1000.0);
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
