/*
 * Checks under Robolectric that both the direct load and a directly run AdRequestTask report
 * exactly one failure, the message no fill, through the callback.
 */
package app.ads.loader;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adrequest.AdRequest;
import adrequest.AdRequestInfo;

@RunWith(RobolectricTestRunner.class)
public class AdRequestLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects each message the failure callback receives; JUnit makes a fresh instance, and so a
     * fresh list, for each test.
     */
    private final List<String> failures = new ArrayList<>();

    @Test
    public void loadReportsNoFill() {
        AdRequestLoader.load(context, new AdRequestInfo(), new AdRequest(), failures::add);

        assertEquals(List.of("no fill"), failures);
    }

    @Test
    public void deferredTaskReportsNoFill() {
        new AdRequestTask(context, new AdRequestInfo(), null, null, failures::add).run();

        assertEquals(List.of("no fill"), failures);
    }
}
