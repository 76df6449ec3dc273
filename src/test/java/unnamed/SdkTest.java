/*
 * Exercises SDK helpers off device: an offer wall's points calls, the trim of an ad video cache,
 * an interstitial fetch failure, a touch area grown around a view, and a logo fetch from a server
 * that never answers. Each test builds its own inputs, such as sized files in a temporary folder,
 * a closed local port or a listening socket that never replies, so no outside service is reached.
 * Results are read from listener calls, log records, cache maps, files on disk and thread
 * liveness. The offer-wall and logo tests set static fields (service URL, logo URL) before the
 * call that uses them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.heyzap.house.CacheEntry;
import com.heyzap.house.Manager;
import com.heyzap.house.handler.InterstitialFetchHandler;
import com.heyzap.house.model.AdCache;
import com.heyzap.house.model.AdModel;
import com.tapjoy.TapjoyVideoView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Gives each test a fresh folder that is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records every call; a failed points request counts the latch down. */
    static final class Listener implements CoinRequestListener, CurrencyListener {
        final List<String> calls = new ArrayList<String>();
        /**
         * Only the two points callbacks count it down, so an await ends on either outcome of a
         * request, while spend callbacks never release it.
         */
        final CountDownLatch done = new CountDownLatch(1);

        /**
         * The methods are synchronized, so calls from another thread are recorded under the
         * listener's lock.
         */
        public synchronized void onGetPoints(String currency, int points) { calls.add("points " + points); done.countDown(); }
        public synchronized void onGetPointsFailed(String error) { calls.add("failed " + error); done.countDown(); }
        public synchronized void onSpendPoints(String currency, int points) { calls.add("spent " + points); }
        public synchronized void onSpendPointsFailed(String error) { calls.add("spend failed " + error); }
    }

    // A negative spend only logs; requestOffers runs its request, which fails on this machine.
    @Test
    public void offerWallSpendAndRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the offer service can't be reached here: a closed port on this machine stands for it
        HttpRequester.serviceUrl = "http://127.0.0.1:9/";
        TapjoyManager.init(context, "app", "key");
        Listener spend = new Listener();
        // A spend of -5 is refused before any request; the only sign is an error logged under the
        // TapjoyPoints tag.
        TapjoyManager.spendPoints(-5, spend);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapjoyPoints")) {
            // Checks every record for the tag; one matching error is enough.
            logged |= item.type == Log.ERROR && item.msg.contains("must be a positive number");
        }
        assertTrue(logged);
        assertTrue(spend.calls.isEmpty());

        Listener offers = new Listener();
        TapjoyManager.requestOffers(offers);
        assertTrue(offers.done.await(20, TimeUnit.SECONDS));
        // Exactly one call was made: the failure, with the listed message.
        assertEquals(Arrays.asList("failed Failed to retrieve points from server"), offers.calls);
    }

    private CacheEntry entry(File dir, String name, long size, int lastUsed) throws Exception {
        File f = new File(dir, name);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        // setLength gives the file its full size without writing data, so length() later reports
        // the stated size.
        raf.setLength(size);
        raf.close();
        AdModel model = new AdModel(name, "default", null);
        model.cachedPath = f.getPath();
        // The path of this URL, "/" plus the name, is the key each entry is put under in the
        // cache.
        model.staticUrl = "http://ads.invalid/" + name;
        return new CacheEntry(model, lastUsed);
    }

    // The trim evicts least recently used entries until the cache is under its limit.
    @Test
    public void cacheTrimKeepsUnderLimit() throws Exception {
        File dir = tmp.newFolder("cache");
        Manager manager = new Manager();
        long mb = 1000000;
        // Together they hold 38 MB (three of 12 plus 2). Dropping "old" alone leaves 26 MB, and
        // the test expects exactly that one eviction.
        CacheEntry[] entries = {
            entry(dir, "old", 12 * mb, 1), entry(dir, "mid", 12 * mb, 2),
            entry(dir, "new", 12 * mb, 3), entry(dir, "unused", 2 * mb, 0)};
        for (CacheEntry e : entries) {
            manager.videoCache.put(e.getModel().getStaticUri().getPath(), e);
        }
        // Of two files the cache does not hold, the trim deletes "stray" and keeps "cacheObject".
        new File(dir, "cacheObject").createNewFile();
        new File(dir, "stray").createNewFile();

        new CacheTrimTask(manager, dir.getPath()).run();

        long size = 0;
        for (CacheEntry e : manager.videoCache.values()) {
            size += new File(e.getModel().getCachedPath()).length();
        }
        assertTrue(size <= CacheTrimTask.sizeLimit);
        assertFalse(manager.videoCache.containsKey("/old"));
        assertEquals(3, manager.videoCache.size());
        assertFalse(new File(dir, "old").exists() || new File(dir, "stray").exists());
        // The entry with lastUsed 0 stays, even though only "old" (lastUsed 1) is evicted.
        assertTrue(new File(dir, "mid").exists() && new File(dir, "unused").exists() && new File(dir, "cacheObject").exists());
        // The trimmed cache is saved once.
        assertEquals(1, manager.saves);
    }

    // A failed fetch drops its ad and reaches the handler, a failure with no message too.
    @Test
    public void fetchFailureWithoutMessageReachesTheHandler() {
        AdModel model = new AdModel("failed", "default", null);
        AdCache.getInstance().put(model);
        InterstitialFetchHandler handler = new InterstitialFetchHandler();
        // An exception built with no message, so the handler must be reached without one.
        Exception failure = new Exception();
        new InterstitialFetchListener(handler).onComplete(model, failure);
        assertSame(failure, handler.failure);
        // The failed model is removed from the shared ad cache.
        assertFalse(AdCache.getInstance().ads.containsKey("failed"));
    }

    // The touch area grows by each padding on its own edge.
    @Test
    public void touchAreaGrowsByEachEdgesPadding() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        View target = new View(context);
        // A consuming listener on the target makes the delegate report true for points inside the
        // grown area.
        target.setOnTouchListener((v, e) -> true);
        view.layout(10, 10, 20, 20);
        // The view covers 10..20. Paddings 1, 2, 3 and 4 for left, top, right and bottom grow it
        // to 9..23 across and 8..24 down, with the right and bottom ends excluded.
        new TouchAreaExpander(view, context, 1, 2, 3, 4, target).run();
        StringBuilder hits = new StringBuilder();
        // The first four points lie one step inside each grown edge (9, 8, 22, 23); the last four
        // lie just past them (8, 7, 23, 24).
        for (int[] p : new int[][] {{9, 15}, {15, 8}, {22, 15}, {15, 23}, {8, 15}, {15, 7}, {23, 15}, {15, 24}}) {
            hits.append(view.getTouchDelegate().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0)) ? 'y' : 'n');
        }
        assertEquals("just inside the left, top, right and bottom edges, then just outside", "yyyynnnn", hits.toString());
    }

    // The video's logo comes from a server that takes the request and never answers: the read times out.
    @Test
    public void logoFetchFromAStalledServerEnds() throws Exception {
        // Port 0 picks a free port; the system accepts connections into the backlog, but nothing
        // ever reads or answers.
        ServerSocket stalled = new ServerSocket(0);
        TapjoyVideoView.a().logoUrl = "http://127.0.0.1:" + stalled.getLocalPort() + "/logo.png";
        Thread fetch = new Thread(new BitmapLoader(null));
        fetch.start();
        // The loader's own read timeout must end the fetch within these 40 seconds; the socket is
        // closed only afterward, so closing it cannot end the fetch first.
        fetch.join(40000);
        stalled.close();
        assertFalse(fetch.isAlive());
    }
}
