/*
 * Runs as a single test, and the order of steps inside start() matters. The permission and the
 * location fixes must be in place before the launcher activity is built. The main looper must be
 * idled before the screen's texts are read and it is drawn.
 */
package au.com.garvavo.asian;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, with Robolectric as its host: grants the location permission,
 * gives the device a location fix (-Dlatitude, -Dlongitude), starts the launcher activity of the
 * manifest, follows into the screen it opens, prints that screen's texts and saves it as
 * target/start-screen.png. Not part of the test run: README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AndroidHttp.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Every provider the location manager reports is enabled and given the same fix, so
        // whichever provider the app asks for returns it. Without -Dlatitude or -Dlongitude, the
        // fix is -33.8688, 151.2093.
        for (String provider : locationManager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(System.getProperty("latitude", "-33.8688")));
            location.setLongitude(Double.parseDouble(System.getProperty("longitude", "151.2093")));
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Finds the launcher activity from the manifest through the package manager, using the
        // same MAIN and LAUNCHER intent a home screen sends.
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // setup() takes the activity through create, start and resume. The intent is given the
        // resolved class name so it names exactly that activity.
        Activity shown = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch.setClassName(app, launcher)).setup().get();
        // If the launcher started another screen while starting up, only that one is followed; a
        // screen it opens in turn is not.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs what was posted to the main thread, so the screen is complete before its texts are
        // read and it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(screen);
        // The bitmap gets real pixels only because the class runs in native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A view with no visible area is skipped together with all its children, since the return
        // comes before the loop over them.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts print as well, while empty
        // texts are left out. The walk is depth first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
