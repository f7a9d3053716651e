package ie;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcWatcherTest {

    @Test
    public void listenerIsToldAfterEachCollection() throws InterruptedException {
        CountDownLatch collections = new CountDownLatch(2);
        GcWatcher.addListener(collections::countDown);
        for (int i = 0; i < 100 && collections.getCount() > 0; i++) {
            System.gc();
            collections.await(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("two collections were reported", collections.getCount() == 0);
    }
}
