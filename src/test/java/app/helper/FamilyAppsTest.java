/*
 * Robolectric tests for the family-apps features, run against local HTTP servers. They cover the
 * product list fetch, its cache and the derived tracking URL; the two-column grid with its
 * install, launch and already-running actions; and the nag dialog's pager, dots and buttons. Tests
 * overwrite static AppConfig URLs and install packages through the shadow package manager. setUp
 * saves the URLs and tearDown restores them and stops any server, so each test starts from the
 * same configuration.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.ui.HomeActivity;
import com.dalsafen.lockerforsnapappchat.ui.SpaceScreensTest;
import com.dalsafen.lockerforsnapappchat.ui.SysFamilyActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import model.AppItem;
import vendor.VendorServer;

/** Family apps (product list, SysFamilyActivity, AlbumAdapter) and the nag pager. */
@RunWith(RobolectricTestRunner.class)
public class FamilyAppsTest {
    /**
     * Scratch folder handed to VendorServer as its root; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private UILApplication app;
    /**
     * Values of the static AppConfig URLs before the test, put back in tearDown.
     */
    private String productsUrl, trackUrl;
    /**
     * Null unless a test started a VendorServer; tearDown stops it only in that case.
     */
    private VendorServer server;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        productsUrl = AppConfig.productFeaturesUrl;
        trackUrl = AppConfig.trackUrl;
    }

    @After
    public void tearDown() {
        // The fields are static, so without this they would keep pointing at a server that is
        // already stopped.
        AppConfig.productFeaturesUrl = productsUrl;
        AppConfig.trackUrl = trackUrl;
        if (server != null) server.stop();
    }

    /**
     * Registers a package with the shadow package manager so installed-app checks find it; it
     * comes with no activities, so it cannot be launched unless one is added.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private HomeActivity startHome() {
        // setup drives the activity through create, start and resume before returning it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Advances the main looper's clock by one second and runs the work posted during startup
        // that falls due within it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drops intents started during startup, so later getNextStartedActivity calls see only
        // those caused by the test's own clicks.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private static List<String> titles(List<AppItem> items) {
        List<String> titles = new ArrayList<>();
        items.forEach(item -> titles.add(item.getTitle()));
        return titles;
    }

    private static RecyclerView.ViewHolder card(RecyclerView grid, int position) {
        // Returns null when the row is not laid out; callers rely on the grid having laid out
        // every row they ask for.
        return grid.findViewHolderForAdapterPosition(position);
    }

    /**
     * The card's category_value text holds the action label, such as Install, Launch or Installed.
     */
    private static String label(RecyclerView grid, int position) {
        return ((TextView) card(grid, position).itemView.findViewById(R.id.category_value)).getText().toString();
    }

    /**
     * Picks out the nag dialog as the shown dialog that contains the viewpager; null when no such
     * dialog was shown.
     */
    private static Dialog nagDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.viewpager) != null) return dialog;
        }
        return null;
    }

    @Test
    public void productListIsFetchedSavedAndShownInTwoColumnGrid() throws Exception {
        // Starts the local vendor server whose product list the fetch reads; its URL replaces the
        // configured one.
        server = VendorServer.start(0, 0, tmp.getRoot());
        AppConfig.productFeaturesUrl = server.productFeaturesUrl;
        // Installing this package is why the second card reads Launch while the first reads
        // Install.
        install("com.dalsafen.cleaner");
        startHome();  // the home screen's menu starts AppListFetchTask when online
        // The fetch runs off the main thread, so the test polls until the shared item list fills.
        SpaceScreensTest.waitFor(() -> !app.items.isEmpty());
        List<String> expected = Arrays.asList("Photos Recovery", "Cleaner For Android", "Duplicate Files Fixer", "Locker For Whats Chat App");
        assertEquals("own package skipped, sorted by rank", expected, titles(app.items));
        // The same sorted list is saved under the cache key, which a later failed fetch falls back
        // on.
        assertEquals(expected, titles((List<AppItem>) AppHelper.loadObject("systweakfamily", app)));
        assertEquals(server.productFeaturesUrl.replace("/products", "/PushNotificationPortal/") + AppConfig.trackPathSuffix, AppConfig.trackUrl);

        // Its only entry, the home menu's sys_icon, is hidden by HomeFragment.hideSysIcon: started directly.
        SysFamilyActivity family = Robolectric.buildActivity(SysFamilyActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView grid = family.findViewById(R.id.recycler_view);
        // Two columns, one card per fetched item.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Photos Recovery", ((TextView) card(grid, 0).itemView.findViewById(R.id.title)).getText().toString());
        // The first item's rating is shown with a trailing " *".
        assertEquals("4.3 *", ((TextView) card(grid, 0).itemView.findViewById(R.id.count)).getText().toString());
        assertEquals("Install", label(grid, 0));
        assertEquals("Launch", label(grid, 1));
    }

    @Test
    public void unreachableProductServiceKeepsCachedList() throws Exception {
        // Binding and at once closing a loopback socket leaves a port with no listener, so the
        // fetch's connection is refused rather than left waiting.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConfig.productFeaturesUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/products";
        }
        // Seeds both the in-memory list and its saved copy with one item, so the test can see
        // whether a failed fetch touches either.
        app.items = new ArrayList<>(Arrays.asList(new AppItem("Old", "", "1", "", "", "com.old", "1", 0, 0, false, 1f)));
        AppHelper.saveObject(app, "systweakfamily", app.items);
        // The task itself must report FAILED, and within ten seconds.
        assertEquals(ResultStatus.FAILED, new AppListFetchTask(app, null).execute().get(10, TimeUnit.SECONDS));
        // Runs onPostExecute and any other work the failure posted before the lists are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Old"), titles(app.items));
        assertEquals(Arrays.asList("Old"), titles((List<AppItem>) AppHelper.loadObject("systweakfamily", app)));
    }

    @Test
    public void cardAndOverflowInstallLaunchOrReportRunningApp() throws Exception {
        String other = "com.dalsafen.cleaner", missing = "com.duplicatefilefixer";
        // Image server on an ephemeral loopback port; it records each requested path and answers
        // 404 with no body, which is enough to show that the card asked for the image.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> asked = new CopyOnWriteArrayList<>();
        images.createContext("/", ex -> { asked.add(ex.getRequestURI().getPath()); ex.sendResponseHeaders(404, -1); ex.close(); });
        images.start();
        install(other);
        ComponentName otherMain = new ComponentName(other, other + ".Main");
        // A launcher activity for the installed package lets the Launch action resolve to
        // otherMain.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(otherMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(otherMain, launcher);
        // Three items cover the three card states: the app's own package (Installed), an installed
        // launchable package (Launch) and a package that is not installed (Install).
        app.items = new ArrayList<>(Arrays.asList(
                new AppItem("This app", "", "1", "", "", app.getPackageName(), "1", 0, 0, false, 4f),
                new AppItem("Cleaner", "http://127.0.0.1:" + images.getAddress().getPort() + "/cleaner.png", "2", "", "", other, "2", 0, 0, false, 4f),
                new AppItem("Duplicates", "", "3", "", "", missing, "3", 0, 0, false, 4f)));
        SysFamilyActivity family = Robolectric.buildActivity(SysFamilyActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView grid = family.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Installed", "Launch", "Install"), Arrays.asList(label(grid, 0), label(grid, 1), label(grid, 2)));
        // The image is fetched asynchronously, so the test waits until the server has seen the
        // path.
        SpaceScreensTest.waitFor(() -> asked.contains("/cleaner.png"));  // the web address reaches Glide whole
        images.stop(0);

        // Tapping the card of the app under test only shows a toast.
        card(grid, 0).itemView.findViewById(R.id.card_view).performClick();
        assertEquals("Current app is already running", ShadowToast.getTextOfLatestToast());
        card(grid, 1).itemView.findViewById(R.id.overflow).performClick();
        // The overflow menu's favourite action launches the installed app's main activity.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_add_favourite, 0);
        assertEquals(otherMain, shadowOf(app).getNextStartedActivity().getComponent());

        card(grid, 2).itemView.findViewById(R.id.card_view).performClick();
        // A missing app opens a market link carrying its id and a referrer parameter.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=" + missing + "&referrer="));
        // No store app: the market link fails and the web store page opens instead.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        card(grid, 2).itemView.findViewById(R.id.card_view).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id=" + missing));

        // With no active network, the card shows the no-internet toast instead of starting
        // anything.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        card(grid, 2).itemView.findViewById(R.id.card_view).performClick();
        assertEquals(app.getString(R.string.no_internet_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nagPagerShowsOnePagePerMissingPromoAppWithDotsLabelsAndKnowMore() {
        // The test expects the dialog as soon as startHome returns, so the flag is set first.
        AppPrefs.setShowNag(true);
        install("com.dalsafen.cleaner");   // installed promo app: no page
        install("com.whatsapp");           // WhatsApp present: its locker is offered, Instagram's is not
        HomeActivity home = startHome();
        Dialog nag = nagDialog();
        assertTrue(nag.isShowing());
        assertFalse("cleared right after show", AppPrefs.isShowNag());
        ViewPager pager = nag.findViewById(R.id.viewpager);
        LinearLayout dots = nag.findViewById(R.id.layout_dot);
        TextView knowMore = nag.findViewById(R.id.btn_know_more);
        // One page per missing promo app, seven here; the labels array lists each page's Know more
        // text in page order.
        assertEquals(7, pager.getAdapter().getCount());
        int[] labels = {R.string.kids_math, R.string.abcd, R.string.social_fevr, R.string.start_Scan,
                R.string.start_Scan, R.string.start_Scan, R.string.lock_chat};
        for (int page = 0; page < labels.length; page++) {
            pager.setCurrentItem(page);
            assertEquals(app.getString(labels[page]), knowMore.getText().toString());
            assertEquals(7, dots.getChildCount());
            // Each page has one dot, and the dot at the current page's index takes colorPrimary.
            assertEquals(home.getColor(R.color.colorPrimary), ((TextView) dots.getChildAt(page)).getCurrentTextColor());
        }
        // The pager is on the last page after the loop, so Know more opens that page's app in the
        // web store, turns the nag flag back on and dismisses the dialog.
        knowMore.performClick();
        assertTrue(AppPrefs.isShowNag());
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=com.dalsafen.lockerforwhatsapp&referrer="));
        assertFalse(nag.isShowing());
    }

    @Test
    public void nagOffShowsNothingSingleAppHasNoDotsSkipAndBackDismiss() {
        // The flag has not been set, so startHome shows no nag dialog.
        startHome();
        assertNull("ShowNag off", nagDialog());

        AppPrefs.setShowNag(true);
        // Installing these six leaves a single missing promo app, so the pager has one page and no
        // dots are drawn.
        for (String pkg : Arrays.asList("com.dalsafen.kidsnumbergame", "com.dalsafen.abcddrawing", "com.dalsafen.social_fever",
                "com.dalsafen.photosrecovery", "com.dalsafen.cleaner", "com.duplicatefilefixer")) {
            install(pkg);
        }
        startHome();
        Dialog nag = nagDialog();
        assertEquals(1, ((ViewPager) nag.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(0, ((LinearLayout) nag.findViewById(R.id.layout_dot)).getChildCount());
        // Showing the dialog cleared the flag; setting it again lets the test see that Skip clears
        // it too.
        AppPrefs.setShowNag(true);
        nag.findViewById(R.id.tv_skip).performClick();
        assertFalse(nag.isShowing());
        assertFalse(AppPrefs.isShowNag());

        // Showing the same dialog again checks that the back key alone dismisses it.
        nag.show();
        nag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(nag.isShowing());
    }
}
