/*
 * Checks that AppStateMonitor reports front when the first activity starts and back only when the
 * last started one stops; each callback is recorded in a list. Two activities are started, so
 * stopping one alone must not report back, and restarting one afterwards reports front again.
 */
package kk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStateMonitorTest {

    @Test
    public void frontOnFirstStartedActivityAndBackWhenTheLastStops() {
        List<String> states = new ArrayList<>();
        AppStateMonitor.getInstance().register(RuntimeEnvironment.getApplication(), new AppStateMonitor.Listener() {
            @Override
            public void onFront() {
                states.add("front");
            }

            @Override
            public void onBack() {
                states.add("back");
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // The second start adds nothing, since the app is already in front.
        assertEquals(List.of("front"), states);
        first.stop();
        assertEquals(List.of("front"), states);
        second.stop();
        // Back is reported only once no started activity remains.
        assertEquals(List.of("front", "back"), states);
        first.start();
        assertEquals(List.of("front", "back", "front"), states);
    }
}
