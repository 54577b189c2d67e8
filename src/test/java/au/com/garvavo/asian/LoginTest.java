/*
 * Robolectric tests of the login screen and where each kind of login leads, run against the
 * backend server from AppTestBase. They cover email login, remembered login from shared
 * preferences, routing by account state, the screen shown with no location fix, location
 * permission and listener cleanup, and Gmail and Facebook sign-in results handed back through
 * activity results. Outcomes are checked through the next started activity, toasts, Utils globals,
 * stored preferences and the backend's accounts and guest records.
 */
package au.com.garvavo.asian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import au.com.garvavo.asian.tools.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void emailAccountLogsInRemembersItAndPostsTheGuestLocation() throws Exception {
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F") + "]}");
        givenDeviceLocation(-33.8688, 151.2093);
        // Login with a complete account goes straight to the main screen.
        logIn("ann@example.com", "secret1", MainActivity.class);

        assertEquals("1", Utils.globalId);
        assertEquals("Ann", Utils.globalFirstname);
        // Login sends the device fix to the backend, replacing the account's stored latitude with
        // the given one.
        assertEquals("-33.8688", backend.accounts.get("1").getString("latitude"));
        android.content.SharedPreferences settings = app.getSharedPreferences("settings", 0);
        // The login type and email are kept in the "settings" preferences, and the next test
        // relies on them for a login with no typing.
        assertEquals("CupidDatingAsian", settings.getString("LoginUserType", ""));
        assertEquals("ann@example.com", settings.getString("email", ""));
        // The guest record is posted asynchronously after login, so the test waits for it rather
        // than reading it at once.
        waitUntil(() -> backend.guests.size() == 1);
        assertEquals("151.2093", backend.guests.get(0).getString("longitude"));
    }

    @Test
    public void rememberedLoginLogsInWithNoTyping() throws Exception {
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F") + "]}");
        givenDeviceLocation(-33.8688, 151.2093);
        // With a login type, email and password already stored, the login screen signs in by
        // itself and starts the main screen.
        app.getSharedPreferences("settings", 0).edit().putString("LoginUserType", "CupidDatingAsian")
                .putString("email", "ann@example.com").putString("loginpassword", "secret1").commit();
        next(start(LoginActivity.class), MainActivity.class);
        assertEquals("ann@example.com", Utils.globalEmail);
    }

    @Test
    public void loginSendsEachAccountWhereItBelongs() throws Exception {
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F") + ",{id:'2',email:'new@example.com',password:'secret1',sex:'F'}]}");
        givenDeviceLocation(-33.8688, 151.2093);
        // Setting istemppassword to "1" with a matching temporary password makes that password log
        // in and sends the user to change it, with login recorded as the origin.
        backend.accounts.get("1").put("temppassword", Utils.encodePlainText("temp1234")).put("istemppassword", "1");

        logIn("ann@example.com", "temp1234", ChangePasswordActivity.class);
        assertEquals("LoginActivity", Utils.globalActivityNameFrom);

        // An account without a sex opens the profile screen, and the empty sex is copied into
        // Utils.globalSex.
        logIn("new@example.com", "secret1", ProfileActivity.class);
        assertEquals("", Utils.globalSex);

        // The remembered login is cleared so the screen waits for typing, and the first-use flag
        // is put back as givenDeviceLocation had it.
        app.getSharedPreferences("settings", 0).edit().clear().putString("isAppUsedFirstTime", "1").commit();
        LoginActivity login = start(LoginActivity.class);
        View screen = login.getWindow().getDecorView();
        type(login, R.id.login_editext_username, "ann@example.com");
        // A well-formed but wrong password reaches the backend and is refused there.
        type(login, R.id.login_editext_password, "wrong12");
        click(screen, R.id.login_btn_loginwithcupiddatingaccount);
        waitForToast("Login not successful.");
        type(login, R.id.login_editext_password, "x");
        click(screen, R.id.login_btn_loginwithcupiddatingaccount);
        waitForToast("Password is required.");
        // The password is still "x", yet the toast is about the email, so the email format is
        // checked before the password.
        type(login, R.id.login_editext_username, "ann");
        click(screen, R.id.login_btn_loginwithcupiddatingaccount);
        waitForToast("Email format is incorrect.");
    }

    @Test
    public void withoutALocationFixTheUnavailableScreenShowsAndRefreshReopensLogin() {
        // Permission is granted first, then each provider's last fix is removed, first with the
        // providers enabled and then with them disabled.
        givenDeviceLocation(0, 0);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the providers on but no fix, then with location services switched off
        for (boolean providersOn : new boolean[]{true, false}) {
            for (String provider : locationManager.getAllProviders()) {
                shadowOf(locationManager).setLastKnownLocation(provider, null);
                shadowOf(locationManager).setProviderEnabled(provider, providersOn);
            }
            LoginActivity login = start(LoginActivity.class);
            View screen = login.getWindow().getDecorView();
            // Without a fix the unavailable view replaces the login form, and refresh starts a new
            // login screen.
            assertTrue(visible(screen, R.id.loginactivity_wifi_unavailable));
            assertFalse(visible(screen, R.id.login_scrollview));
            click(screen, R.id.loginactivity_wifi_refresh);
            next(login, LoginActivity.class);
        }
    }

    @Test
    public void loginStopsListeningForLocationWhenDestroyed() {
        givenDeviceLocation(-33.8688, 151.2093);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Setup registers exactly one location listener, and destroying the screen must remove it
        // so no updates outlive it.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        login.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void askingForLocationReopensLoginOnceGranted() {
        // No permission is granted here, so the screen asks for fine location, and a result of 0,
        // which is PERMISSION_GRANTED, makes it reopen login.
        app.getSharedPreferences("settings", 0).edit().putString("isAppUsedFirstTime", "1").commit();
        LoginActivity login = start(LoginActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        next(login, LoginActivity.class);
    }

    @Test
    public void gmailAccountHandedBackLogsInAndCancellingShowsTheError() throws Exception {
        givenDeviceLocation(-33.8688, 151.2093);
        LoginActivity login = start(LoginActivity.class);
        // The Gmail button starts the sign-in activity for a result, and the same request is
        // answered three times.
        click(login.getWindow().getDecorView(), R.id.login_btn_continuewithgmail);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Auth.SignInApi.SIGN_IN_ACTION, signIn.getAction());

        // A cancel gives the login error, and an account bundle with no fields gives the account
        // error.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        waitForToast("Gmail Login Error.");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("account", new Bundle()));
        waitForToast("Gmail Account Error.");

        Bundle account = new Bundle();
        account.putString("email", "gail@example.com");
        account.putString("given_name", "Gail");
        account.putString("family_name", "Ng");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("account", account));
        // A full account bundle creates a Gmail account and opens its profile, since no birthday,
        // sex or picture is set.
        next(login, ProfileActivity.class);
        JSONObject created = backend.accounts.get(Utils.globalId);
        assertEquals("Gmail", created.getString("accounttype"));
        assertEquals("Gail", created.getString("firstname"));
        assertEquals("Gmail", app.getSharedPreferences("settings", 0).getString("LoginUserType", ""));
    }

    @Test
    public void facebookUserHandedBackLogsInOnce() throws Exception {
        givenDeviceLocation(-33.8688, 151.2093);
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.login_btn_continuewithfacebook);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginButton.SIGN_IN_ACTION, signIn.getAction());

        // The Facebook result carries the user's id and names as extras, and the created account's
        // picture address contains that id.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "77")
                .putExtra("email", "fay@example.com").putExtra("first_name", "Fay").putExtra("last_name", "Wu"));
        next(login, ProfileActivity.class);
        // Exactly one account must exist afterwards, so handling the result creates the user only
        // once.
        assertEquals(1, backend.accounts.size());
        JSONObject created = backend.accounts.get(Utils.globalId);
        assertEquals("Facebook", created.getString("accounttype"));
        assertEquals("Wu", created.getString("lastname"));
        assertTrue(created.getString("picture").contains("77"));
    }
}
