/*
 * Robolectric tests of the AdMob banner renderer's logged outcomes and of the IResultReceiver stub
 * and proxy pair; renderer results are read back from the log under the BaseAdRenderer tag.
 */
package app.result;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import app.result.IResultReceiver.IResultReceiverStub;
import com.gemius.sdk.adocean.internal.billboard.AdMobBannerAdRenderer;
import com.gemius.sdk.adocean.internal.common.AdDescriptor;
import com.gemius.sdk.adocean.internal.common.AdResponse;
import com.google.android.gms.ads.AdRequest;
import java.util.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAndBinderTest {
    /**
     * Test inventory is static, so it is switched off after each test to keep later tests from
     * seeing fills.
     */
    @After
    public void reset() {
        AdRequest.setTestInventory(false);
    }

    static String logs() {
        StringBuilder b = new StringBuilder();
        // Each entry is written as priority number then message, ending in ';'; clearing makes
        // each call see only entries since the previous one.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BaseAdRenderer")) b.append(l.type).append(l.msg).append(';');
        ShadowLog.clear();
        return b.toString();
    }

    static AdMobBannerAdRenderer banner(String id) {
        return new AdMobBannerAdRenderer(RuntimeEnvironment.getApplication(), new AdDescriptor(new AdResponse(id)));
    }

    /** An empty unit id is an error, a load without inventory is no fill, with inventory loaded. */
    @Test
    public void bannerReportsOutcomes() {
        // An empty unit id is reported by the constructor already, before any load.
        banner("");
        assertTrue(logs().contains(Log.ERROR + "Ad error: Cannot use Google AdMob. Reason: null or empty ad unit id."));
        AdMobBannerAdRenderer r = banner("ca-app-pub-1/2");
        assertEquals("", logs());
        r.load();
        // The load's outcome is only logged once the main looper runs its queued callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Log.INFO + "No ad: Google Ads report no fill;", logs());
        // With test inventory on, the same renderer's next load reports a loaded ad.
        AdRequest.setTestInventory(true);
        r.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Log.INFO + "Ad loaded;", logs());
    }

    /** The proxy carries code and Bundle (or null) to the stub; asInterface keeps local stubs. */
    @Test
    public void proxyDeliversToStub() {
        List<Object> got = new ArrayList<>();
        IResultReceiverStub stub = new IResultReceiverStub() {
            public void deliverResult(int code, Bundle b) {
                got.add(code);
                got.add(b == null ? "-" : b.getString("k"));
            }
        };
        Bundle b = new Bundle();
        b.putString("k", "v");
        IResultReceiver p = new IResultReceiverStub.IResultReceiverProxy(stub);
        p.deliverResult(7, b);
        // A null Bundle arrives as null, recorded as "-".
        p.deliverResult(-2, null);
        assertEquals(Arrays.asList(7, "v", -2, "-"), got);
        // asInterface returns a local stub itself, while a plain Binder gets wrapped in a proxy.
        assertSame(stub, IResultReceiverStub.asInterface(stub));
        assertTrue(IResultReceiverStub.asInterface(new Binder()) instanceof IResultReceiverStub.IResultReceiverProxy);
    }
}
