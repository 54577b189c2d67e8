package au.com.garvavo.asian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.garvavo.asian.tools.Utils;
import backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in on a free port and drives the app's screens as a user would. */
public abstract class AppTestBase {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private static int toastsSeen;

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        AndroidHttp.install();
        toastsSeen = 0;
        backend = new BackendServer(0);
        backend.start();
        Utils.remoteRestApiAddressWithPort = backend.base();
        Utils.globalLatitude = "0";
        Utils.globalLongitude = "0";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        // Destroyed as the system would, so that their sign-in trackers stop
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        started.clear();
        backend.stop();
    }

    /** Adds accounts and payments to the backend, as its data file would. */
    protected void load(String json) throws Exception {
        backend.load(new JSONObject(json), new File("."));
    }

    /** A complete account (id 1 unless given) at Sydney, with a birthday and a picture. */
    protected static String person(String id, String email, String firstname, String sex) {
        return "{id:'" + id + "',email:'" + email + "',password:'secret1',firstname:'" + firstname + "',lastname:'Lee',"
                + "birthday:'1990-05-01',sex:'" + sex + "',job:'',aboutme:'Hi<BR>there',picturefile:'src/main/res/drawable/no_image.png',"
                + "latitude:'-33.8688',longitude:'151.2093',address:'1 George St, Sydney, Australia',giftcoins:'2'}";
    }

    /** Lets the app find a connection and a location fix, as a phone with both would. */
    protected void givenDeviceLocation(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
        app.getSharedPreferences("settings", 0).edit().putString("isAppUsedFirstTime", "1").commit();
    }

    /** Idles the main looper until the condition holds, with a deadline. */
    protected static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, true);
    }

    /** Waits until the condition holds, with a deadline, idling the main looper or leaving it be. */
    private static void waitUntil(BooleanSupplier condition, boolean idleMainLooper) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            if (idleMainLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Points the app at a port where nothing listens, as when the network is down. */
    protected static void networkDown() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            Utils.remoteRestApiAddressWithPort = "http://localhost:" + closed.getLocalPort() + "/";
        }
    }

    /**
     * With page 1 shown: a fling while the network is down shows "Network Error"; the next fling
     * loads page 2 (of the given number of rows), and the list view and its adapter agree until
     * that page reaches the UI thread; a pull to refresh shows page 1 again.
     */
    protected void pageTwoAfterAFailureThenRefresh(AbsListView.OnScrollListener screen, ListView list, int swipe, int pageTwoRows) throws Exception {
        rows(list, 20);
        networkDown();
        fling(screen, list);
        waitForToast("Network Error");
        Utils.remoteRestApiAddressWithPort = backend.base();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        fling(screen, list);
        // The UI thread is left alone until the page's task is done in the background
        waitUntil(() -> tasks.getCompletedTaskCount() > done, false);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitUntil(() -> list.getAdapter().getCount() == 20 + pageTwoRows);

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getRootView().findViewById(swipe))).onRefresh();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitUntil(() -> list.getAdapter().getCount() == 20);
    }

    /** A fling that ends on the list's last rows. */
    protected static void fling(AbsListView.OnScrollListener screen, ListView list) {
        int count = list.getAdapter().getCount();
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        screen.onScroll(list, count - 5, 5, count);
    }

    /** Waits for a toast shown since the last one waited for, with that text. */
    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.shownToastCount() > toastsSeen && text.equals(ShadowToast.getTextOfLatestToast()));
        toastsSeen = ShadowToast.shownToastCount();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Waits for the activity that the given one starts, and starts it. */
    protected static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent[] intent = new Intent[1];
        // Sign-in screens, started by an implicit Intent, are not the app's own
        waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return start(expected, intent[0]);
    }

    /** Logs in with a complete account of the backend and returns the main screen. */
    protected MainActivity mainScreen(String email) {
        givenDeviceLocation(-33.8688, 151.2093);
        return (MainActivity) logIn(email, "secret1", MainActivity.class);
    }

    /** Opens a screen from the main screen. */
    protected static Activity open(MainActivity main, int button, Class<? extends Activity> screen) {
        click(main.getWindow().getDecorView(), button);
        return next(main, screen);
    }

    /** Waits until the list shows at least the given number of rows and returns them. */
    protected static List<View> rows(ListView list, int atLeast) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The content of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Logs in with the email account and returns the screen that login opens. */
    protected Activity logIn(String email, String password, Class<? extends Activity> expected) {
        app.getSharedPreferences("settings", 0).edit().remove("LoginUserType").commit();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_editext_username, email);
        type(login, R.id.login_editext_password, password);
        click(login.getWindow().getDecorView(), R.id.login_btn_loginwithcupiddatingaccount);
        return next(login, expected);
    }
}
