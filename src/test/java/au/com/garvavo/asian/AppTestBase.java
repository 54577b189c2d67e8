package au.com.garvavo.asian;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import au.com.garvavo.asian.tools.Utils;
import backend.BackendServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in on a free port and drives the app's screens as a user would. */
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        AndroidHttp.install();
        backend = new BackendServer(0);
        backend.start();
        Utils.remoteRestApiAddressWithPort = backend.base();
        Utils.globalLatitude = "0";
        Utils.globalLongitude = "0";
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Adds accounts and payments to the backend, as its data file would. */
    protected void load(String json) throws Exception {
        backend.load(new JSONObject(json), new File("."));
    }

    /** A complete account (id 1 unless given) at Sydney, with a birthday and a picture. */
    protected static String person(String id, String email, String firstname, String sex) {
        return "{id:'" + id + "',email:'" + email + "',password:'secret1',firstname:'" + firstname + "',lastname:'Lee',"
                + "birthday:'1990-05-01',sex:'" + sex + "',job:'',aboutme:'Hi<BR>there',picture:'p',picturesmall:'',"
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
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity, new Intent(RuntimeEnvironment.getApplication(), activity)).setup().get();
    }

    /** Waits for the activity that the given one starts, and starts it. */
    protected static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Logs in with the email account and returns the screen that login opens. */
    protected Activity logIn(String email, String password, Class<? extends Activity> expected) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_editext_username, email);
        type(login, R.id.login_editext_password, password);
        click(login.getWindow().getDecorView(), R.id.login_btn_loginwithcupiddatingaccount);
        return next(login, expected);
    }
}
