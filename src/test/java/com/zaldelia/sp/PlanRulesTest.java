/*
 * Checks, under Robolectric, the rules behind plan display: how ResThumbView renders a PlayItem's
 * repeat code as text, how ScreenViewModel derives the poll delay, which plans count as on time or
 * as starting or ending in the current minute, and how PlanItem.parse groups a JSON media list
 * into play items. Before each test the default time zone is replaced so that local time reads
 * 12:00:30. Every timestamp is then built by at() relative to that clock, and the zone is put back
 * after each test.
 */
package com.zaldelia.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zaldelia.sp.common.PollInfo;
import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.view.common.ResThumbView;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.play.PlanItem;
import com.zaldelia.sp.view.play.PlayItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rules the home pages rest on: repeat text, poll delay, plan timing, media merging. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlanRulesTest {
    /**
     * Milliseconds in a day; the offset in noon() is reduced modulo this.
     */
    private static final long DAY = 86400000L;
    /**
     * The default zone found before the test, restored by restore().
     */
    private TimeZone zone;

    /** A time zone in which it is now 12:00:30, so no case meets a minute or day boundary. */
    @Before
    public void noon() {
        zone = TimeZone.getDefault();
        // Picks the offset that makes local time 12:00:30: the target time of day minus the
        // current UTC instant in whole seconds, wrapped into 0 to DAY. For example at 03:00:00 UTC
        // the offset is 43230000 − 10800000 = 32430000 ms, that is +9:00:30.
        long offset = Math.floorMod(12 * 3600000L + 30000 - System.currentTimeMillis() / 1000 * 1000, DAY);
        // An offset above half a day is moved down by one day so it stays within twelve hours
        // either way; both give the same wall clock, as a whole day does not change the time of
        // day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "noon"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /**
     * The Robolectric application, cast to the app's own class for its members.
     */
    private static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Epoch seconds of h:m local, days from today. */
    private static long at(int days, int h, int m) {
        // Uses the default zone set by noon(), so at(0, 12, 0) is the start of the current minute.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Seconds, not milliseconds, matching PlayItem start and end times.
        return c.getTimeInMillis() / 1000;
    }

    private static PlayItem item(String repeat, long start, long end) {
        PlayItem p = new PlayItem();
        p.repeat = repeat;
        p.startTime = start;
        p.endTime = end;
        return p;
    }

    /**
     * Binds the item to the view and reads the text that binding wrote into the repeat label.
     */
    private static String repeatText(ResThumbView view, PlayItem p) {
        view.setResItem(p);
        return ((TextView) view.findViewById(R.id.tv_plan_repeat)).getText().toString();
    }

    @Test
    public void repeatText() {
        ResThumbView view = new ResThumbView(app());
        long from = at(0, 9, 30), to = at(1, 18, 0);
        // Day numbers 1 to 7 run Monday to Sunday, joined in order, with the times of day on a
        // second line; the dates of start and end do not appear.
        assertEquals("周一、周三、周日\n09:30 ~ 18:00", repeatText(view, item("1,3,7", from, to)));
        // Code 8 is the long-term plan and shows only its fixed label.
        assertEquals("长期投放", repeatText(view, item("8", from, to)));
        // Code 0 is a one-off plan, so the expected text carries full start and end dates,
        // formatted in the same default zone the view sees.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date(from * 1000));
        String next = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date(to * 1000));
        assertEquals(day + "09:30 ~ " + next + "18:00", repeatText(view, item("0", from, to)));
        // an out-of-range day adds only its separator
        assertEquals("周二、\n09:30 ~ 18:00", repeatText(view, item("2,9", from, to)));
        // With no valid day left, not even the time line appears.
        assertEquals("、", repeatText(view, item("9", from, to)));
    }

    @Test
    public void pollDelay() {
        // Kept so the finally block can put the property back afterwards.
        String push = System.getProperty("sp.push.prefix");
        System.clearProperty("sp.push.prefix"); // this app's push registration fails
        try {
            ScreenViewModel vm = new ScreenViewModel(app());
            // No detail at all gives the 20-second default.
            assertEquals(20000, vm.getPollDelay(null));
            ScreenDetail detail = new ScreenDetail();
            assertEquals(20000, vm.getPollDelay(detail));
            detail.poll = new PollInfo();
            detail.poll.pollInterval = 5;
            // A 5-second interval is raised to 10 seconds, the lowest delay these cases show.
            assertEquals(10000, vm.getPollDelay(detail));
            detail.poll.pollInterval = 30;
            // Above that floor the interval in seconds is used as given, times 1000.
            assertEquals(30000, vm.getPollDelay(detail));
            // Once the application reports its push channel failed, the delay becomes 120 seconds
            // whatever the interval.
            AppTestBase.await("push failure", () -> app().isChannelFailed());
            assertEquals(120000, vm.getPollDelay(detail));
        } finally {
            // Only restored when it was set before; otherwise clearProperty already left it
            // absent.
            if (push != null) System.setProperty("sp.push.prefix", push);
        }
    }

    @Test
    public void planTiming() {
        ScreenViewModel vm = new ScreenViewModel(app());
        // Calendar numbers Sunday 1 to Saturday 7; adding 5, taking mod 7 and adding 1 maps Monday
        // 2 to 1 and Sunday 1 to 7.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = Monday
        // days holds today and tomorrow, other only tomorrow; today % 7 + 1 wraps Sunday 7 to
        // Monday 1.
        String days = today + "," + (today % 7 + 1), other = String.valueOf(today % 7 + 1);
        // on time: long-term always, one-off by date (ends inclusive), weekdays by time of day (end exclusive)
        assertTrue(vm.isPlanOnTime(item("8", 0, 0)));
        // Ends at 12:01 today, after the clock's 12:00:30, so still on time.
        assertTrue(vm.isPlanOnTime(item("0", at(-1, 0, 0), at(0, 12, 1))));
        assertFalse(vm.isPlanOnTime(item("0", at(-3, 12, 0), at(-1, 13, 0))));
        // The dates of this weekday plan lie forty days back, yet it is on time because only its
        // 12:00 to 13:00 time of day and today's number count.
        assertTrue(vm.isPlanOnTime(item(days, at(-40, 12, 0), at(-40, 13, 0))));
        // Ending at 12:00, the current minute, already counts as over.
        assertFalse(vm.isPlanOnTime(item(days, at(0, 11, 0), at(0, 12, 0))));
        assertFalse(vm.isPlanOnTime(item(other, at(0, 11, 0), at(0, 13, 0))));
        // start / end at this minute: never for long-term, by time of day only for one-off
        assertTrue(vm.isPlanStartAtNow(item(days, at(-5, 12, 0), at(0, 14, 0))));
        // A one-off whose dates are long past still starts now, because its start time of day is
        // 12:00.
        assertTrue(vm.isPlanStartAtNow(item("0", at(-400, 12, 0), at(-300, 14, 0))));
        assertFalse(vm.isPlanStartAtNow(item(other, at(0, 12, 0), at(0, 14, 0))));
        // Starting one minute earlier is not starting now.
        assertFalse(vm.isPlanStartAtNow(item(days, at(0, 11, 59), at(0, 14, 0))));
        assertFalse(vm.isPlanStartAtNow(item("8", at(0, 12, 0), at(0, 12, 0))));
        assertTrue(vm.isPlanEndAtNow(item(days, at(0, 9, 0), at(0, 12, 0))));
        assertTrue(vm.isPlanEndAtNow(item("0", at(-400, 9, 0), at(-300, 12, 0))));
        assertFalse(vm.isPlanEndAtNow(item(other, at(0, 9, 0), at(0, 12, 0))));
        assertFalse(vm.isPlanEndAtNow(item(days, at(0, 12, 0), at(0, 12, 1))));
        assertFalse(vm.isPlanEndAtNow(item("8", at(0, 12, 0), at(0, 12, 0))));
        // the same day numbers where the week starts on Monday
        Locale locale = Locale.getDefault();
        // France's calendar starts its week on Monday, which changes how Calendar counts weeks but
        // must not change these results.
        Locale.setDefault(Locale.FRANCE);
        try {
            String only = String.valueOf(today);
            assertTrue(vm.isPlanOnTime(item(only, at(-40, 12, 0), at(-40, 13, 0))));
            assertTrue(vm.isPlanStartAtNow(item(only, at(-5, 12, 0), at(0, 14, 0))));
            assertTrue(vm.isPlanEndAtNow(item(only, at(0, 9, 0), at(0, 12, 0))));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Runs of images and GIFs merge into one item (joined by |||, transition of the first); each video stands alone. */
    @Test
    public void parseMergesImageRunsAndSplitsAtVideos() {
        PlanItem plan = new PlanItem();
        plan.id = 7;
        plan.title = "计划";
        plan.repeat = "8";
        // The types used are 1 and 3, which form the run a and b; 2, a video carrying its
        // thumbnail and duration in media_ext; then 1 and 1, which form the second run.
        plan.mediaList = "[{\"media_type\":1,\"media_url\":\"a\",\"trans\":{\"trans_id\":101,\"trans_name\":\"Accordion\",\"trans_interval\":5}},"
                + "{\"media_type\":3,\"media_url\":\"b\"},"
                + "{\"media_type\":2,\"media_url\":\"c\",\"media_ext\":{\"thumb_img_url\":\"ct\",\"duration\":10}},"
                + "{\"media_type\":1,\"media_url\":\"d\"},{\"media_type\":1,\"media_url\":\"e\"}]";
        plan.parse();
        plan.parse(); // parsing again rebuilds, it does not add
        // Kept as a reference: the second half checks it again after another parse, so parse
        // refills this same list object.
        List<PlayItem> items = plan.playItemList;
        assertEquals(3, items.size());
        assertEquals("a|||b", items.get(0).mediaUrl);
        // The merged run of a and b reports type 3, the type of b, not of a; the all-image run d
        // and e keeps type 1.
        assertEquals(3, items.get(0).mediaType);
        assertEquals(101, items.get(0).transId);
        assertEquals("Accordion", items.get(0).transName);
        assertEquals(5, items.get(0).transInterval);
        assertEquals("c", items.get(1).mediaUrl);
        assertEquals(2, items.get(1).mediaType);
        assertEquals("ct", items.get(1).thumbImgUrl);
        assertEquals(10, items.get(1).duration);
        assertEquals("d|||e", items.get(2).mediaUrl);
        assertEquals(1, items.get(2).mediaType);
        // Each item copies the plan's id, title and repeat code.
        for (PlayItem p : items) assertTrue(p.id == 7 && "计划".equals(p.title) && "8".equals(p.repeat));
        // mediaInfoList keeps all five parsed entries, including those merged into one item.
        assertEquals(5, plan.mediaInfoList.size());

        // another type makes no item, and an image after it opens one, first or after a video
        plan.mediaList = "[{\"media_type\":4,\"media_url\":\"x\"},{\"media_type\":1,\"media_url\":\"a\"},{\"media_type\":2,\"media_url\":\"c\"},"
                + "{\"media_type\":4,\"media_url\":\"y\"},{\"media_type\":1,\"media_url\":\"d\"}]";
        plan.parse();
        // The two type-4 entries x and y make no item, leaving a, c and d.
        assertEquals(3, items.size());
        assertEquals("a", items.get(0).mediaUrl);
        assertEquals("c", items.get(1).mediaUrl);
        assertEquals(2, items.get(1).mediaType);
        assertEquals("d", items.get(2).mediaUrl);
    }
}
