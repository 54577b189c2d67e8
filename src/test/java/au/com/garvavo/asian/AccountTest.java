/*
 * Robolectric tests that drive the sign-up, forgotten-password, change-password, profile, main,
 * settings and feedback screens by typing into fields and clicking buttons. Each test runs against
 * the backend server that AppTestBase starts, then checks the toasts shown, the next screen
 * started, the backend's stored account fields and the shared Utils state. Each test waits for
 * every toast in turn, because waitForToast only accepts toasts shown after the last one waited
 * for. Network failures are produced mid-test with networkDown, which redirects the app to a
 * closed port.
 */
package au.com.garvavo.asian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import au.com.garvavo.asian.tools.Utils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    @Test
    public void signUpCreatesTheAccountOnceAndChecksTheFields() throws Exception {
        // Registration is reached from a login screen that has a location fix, as a user would
        // reach it.
        RegisterActivity register = (RegisterActivity) next(startLoginAt(), RegisterActivity.class);
        View screen = register.getWindow().getDecorView();
        // The address "sam" has no domain, so the email check fails before the password is looked
        // at.
        type(register, R.id.createaccount_editext_email, "sam");
        type(register, R.id.createaccount_editext_password, "secret1");
        click(screen, R.id.createaccount_btn_save);
        waitForToast("Email format is incorrect.");
        type(register, R.id.createaccount_editext_email, "sam@example.com");
        // The address is now valid, so the padded one-letter password is what triggers the
        // "required" toast.
        type(register, R.id.createaccount_editext_password, " a ");
        click(screen, R.id.createaccount_btn_save);
        waitForToast("Password is required.");

        type(register, R.id.createaccount_editext_password, "secret1");
        click(screen, R.id.createaccount_btn_save);
        // Success is reported as a toast and followed by a return to the login screen.
        waitForToast("Please activate account in email.");
        next(register, LoginActivity.class);
        // The first account the backend creates gets id "1".
        JSONObject account = backend.accounts.get("1");
        assertEquals("sam@example.com", account.getString("email"));
        // The password reaches the backend in the form produced by Utils.encodePlainText, so the
        // stored value matches the encoding of the typed text.
        assertEquals(Utils.encodePlainText("secret1"), account.getString("loginpassword"));

        // The fields still hold the same address, so a second save must be refused as a duplicate.
        click(screen, R.id.createaccount_btn_save);
        waitForToast("Email already exists.");
        // The refused duplicate must not add a second account.
        assertEquals(1, backend.accounts.size());
        networkDown();
        click(screen, R.id.createaccount_btn_save);
        waitForToast("Network Error");
    }

    /** Opens login with a location fix and clicks its "Sign Up" link. */
    private LoginActivity startLoginAt() {
        givenDeviceLocation(-33.8688, 151.2093);
        LoginActivity login = start(LoginActivity.class);
        TextView signUp = (TextView) login.findViewById(R.id.login_txt_createaccount);
        ((Spanned) signUp.getText()).getSpans(0, signUp.length(), ClickableSpan.class)[0].onClick(signUp);
        return login;
    }

    @Test
    public void forgotPasswordSetsATemporaryPasswordThatLeadsToChangingIt() throws Exception {
        // Ann's record is complete, so only the temporary password decides where her login leads.
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F") + "]}");
        givenDeviceLocation(-33.8688, 151.2093);
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.login_btn_forgotpassword);
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) next(login, ForgotPasswordActivity.class);
        View screen = forgot.getWindow().getDecorView();
        // "nobody" fails the local format check without contacting the backend.
        type(forgot, R.id.forgotpassword_editext_email, "nobody");
        click(screen, R.id.forgotpassword_btn_save);
        waitForToast("Email format is incorrect.");
        type(forgot, R.id.forgotpassword_editext_email, "nobody@example.com");
        // A well-formed address with no account is answered by the backend with a failure, which
        // the app reports as "Network Error".
        click(screen, R.id.forgotpassword_btn_save);
        waitForToast("Network Error");
        type(forgot, R.id.forgotpassword_editext_email, "ann@example.com");
        click(screen, R.id.forgotpassword_btn_save);
        waitForToast("Password sent to email successfully.");
        next(forgot, LoginActivity.class);

        // The temporary password is stored in Base64, so decoding it recovers the plain text to
        // type at login, and logging in with it leads to the change-password screen.
        String temporary = new String(android.util.Base64.decode(backend.accounts.get("1").getString("temppassword"), 0));
        ChangePasswordActivity change = (ChangePasswordActivity) logIn("ann@example.com", temporary, ChangePasswordActivity.class);
        screen = change.getWindow().getDecorView();
        // A one-letter password is refused as "required", just as at sign-up.
        type(change, R.id.changepassword_editext_password1, "n");
        click(screen, R.id.changepassword_btn_save);
        waitForToast("Password is required.");
        type(change, R.id.changepassword_editext_password1, "newpass1");
        // Two different entries are refused before any request is sent.
        type(change, R.id.changepassword_editext_password2, "newpass2");
        click(screen, R.id.changepassword_btn_save);
        waitForToast("Two passwords don't match.");
        type(change, R.id.changepassword_editext_password2, "newpass1");
        click(screen, R.id.changepassword_btn_save);
        waitForToast("Password is changed successfully.");
        next(change, LoginActivity.class);
        // The new password replaces the login password in encoded form, and the temporary flag is
        // cleared to "0", so the next login reaches the main screen.
        assertEquals(Utils.encodePlainText("newpass1"), backend.accounts.get("1").getString("loginpassword"));
        assertEquals("0", backend.accounts.get("1").getString("istemppassword"));
        logIn("ann@example.com", "newpass1", MainActivity.class);
    }

    @Test
    public void changePasswordArrowGoesBackToWhereItWasOpened() {
        // The back arrow's target is read from Utils.globalActivityNameFrom when it is clicked, so
        // the same screen instance can go to login and then to profile after the value changes.
        Utils.globalActivityNameFrom = "LoginActivity";
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        click(change.getWindow().getDecorView(), R.id.changepassword_btn_leftarrow);
        next(change, LoginActivity.class);
        Utils.globalActivityNameFrom = "ProfileActivity";
        click(change.getWindow().getDecorView(), R.id.changepassword_btn_leftarrow);
        next(change, ProfileActivity.class);
    }

    @Test
    public void newAccountCompletesItsProfileAndReachesTheMainScreen() throws Exception {
        // An account with only an email and a password lacks profile fields, so logging in opens
        // the profile screen instead of the main screen.
        load("{accounts:[{id:'1',email:'new@example.com',password:'secret1'}]}");
        givenDeviceLocation(-33.8688, 151.2093);
        ProfileActivity profile = (ProfileActivity) logIn("new@example.com", "secret1", ProfileActivity.class);
        View screen = profile.getWindow().getDecorView();
        type(profile, R.id.profile_editext_firstname, "Nia");
        // "1995-02-30" is not a real date and "1995-7-2" lacks zero padding, and both are refused
        // with the same message.
        for (String mistake : new String[]{"1995-02-30", "1995-7-2"}) {
            type(profile, R.id.profile_editext_birthday, mistake);
            click(screen, R.id.profile_btn_save);
            waitForToast("Birthday should be yyyy-MM-dd.");
        }
        type(profile, R.id.profile_editext_birthday, "1995-02-03");
        click(screen, R.id.profile_btn_save);
        waitForToast("Please choose your sex.");
        click(screen, R.id.profile_radio_female);
        click(screen, R.id.profile_btn_save);
        waitForToast("Please choose a picture.");

        click(screen, R.id.profile_btn_picture);
        // The picture button starts an ACTION_PICK for a result, and the answer is a file Uri to a
        // bundled drawable, as a gallery would return.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.fromFile(new File("src/main/res/drawable/ad01.png").getAbsoluteFile());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // A dialog stays open while the picture is handled, and saving before it closes would not
        // yet have the picture.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(screen, R.id.profile_btn_save);
        next(profile, MainActivity.class);

        JSONObject account = backend.accounts.get("1");
        assertEquals("Nia", account.getString("firstname"));
        assertEquals("1995-02-03", account.getString("birthday"));
        assertEquals("F", account.getString("sex"));
        // The uploaded picture is stored under the backend's base address plus "pictures/", and
        // the same address is kept in Utils.globalPicture.
        assertTrue(account.getString("picture").startsWith(backend.base() + "pictures/"));
        assertEquals(account.getString("picture"), Utils.globalPicture);

        click(screen, R.id.profile_btn_changepassword);
        // The profile screen records itself as the origin before opening change-password, and the
        // arrow test depends on that value.
        assertEquals("ProfileActivity", Utils.globalActivityNameFrom);
        next(profile, ChangePasswordActivity.class);
    }

    @Test
    public void mainScreenOpensEveryScreen() throws Exception {
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F") + "]}");
        MainActivity main = mainScreen("ann@example.com");
        // The two arrays pair up by index: each button must open the screen at the same position
        // in the other array.
        int[] buttons = {R.id.main_btn_profile, R.id.main_btn_latestjoined, R.id.main_btn_viewedby, R.id.main_btn_messages,
                R.id.main_btn_paymenthistory, R.id.main_btn_settings, R.id.main_btn_feedback};
        Class<?>[] screens = {ProfileActivity.class, LatestJoinedActivity.class, ViewedByActivity.class, MessageContactedListActivity.class,
                PaymentHistoryActivity.class, SettingsActivity.class, FeedbackActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each button is compared with the first one, so all seven buttons must share one
            // height.
            assertEquals(main.findViewById(buttons[0]).getHeight(), main.findViewById(buttons[i]).getHeight());
            click(main.getWindow().getDecorView(), buttons[i]);
            // getNextStartedActivity consumes the started Intent, so each pass sees only the
            // screen opened by that click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsStartFromTheSexStoreTheFiltersAndSendShowMe() throws Exception {
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F") + "]}");
        SettingsActivity settings = (SettingsActivity) open(mainScreen("ann@example.com"), R.id.main_btn_settings, SettingsActivity.class);
        View screen = settings.getWindow().getDecorView();
        // The tags mark the selected radio. Ann is "F", so "men" starts selected and "women" does
        // not, and the age range starts at 18.
        assertEquals("orangetag", screen.findViewById(R.id.settings_showme_men_radio).getTag());
        assertEquals("graytag", screen.findViewById(R.id.settings_showme_women_radio).getTag());
        assertEquals("18", text(screen, R.id.settings_showages_input_from));

        // Non-numeric ages and a fractional distance are each refused before anything is saved.
        type(settings, R.id.settings_showages_input_to, "old");
        click(screen, R.id.settings_btn_save);
        waitForToast("The age range should be Integer");
        type(settings, R.id.settings_showages_input_to, "40");
        type(settings, R.id.settings_showdistance_input_to, "2.5");
        click(screen, R.id.settings_btn_save);
        waitForToast("The distance range should be Integer");
        type(settings, R.id.settings_showdistance_input_to, "50");
        // Women and "on meetme" are chosen here. The filters go to the "settings" preferences,
        // while the show-me choice goes to the backend as showflag "0" and into
        // Utils.globalShowFlag.
        click(screen, R.id.settings_showme_women_radio);
        click(screen, R.id.settings_showme_on_meetme_radio);
        click(screen, R.id.settings_btn_save);
        waitForToast("Save Settings Successfully");

        android.content.SharedPreferences stored = app.getSharedPreferences("settings", 0);
        assertEquals("yes", stored.getString("female", ""));
        assertEquals("40", stored.getString("ageTo", ""));
        assertEquals("50", stored.getString("distanceTo", ""));
        assertEquals("0", backend.accounts.get("1").getString("showflag"));
        assertEquals("0", Utils.globalShowFlag);

        // After networkDown the save fails, and Utils.globalShowFlag must keep its last saved
        // value instead of the value just clicked.
        networkDown();
        click(screen, R.id.settings_showme_on_meetme_radio);
        click(screen, R.id.settings_btn_save);
        waitForToast("Network Error");
        assertEquals("0", Utils.globalShowFlag);
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F") + "]}");
        FeedbackActivity feedback = (FeedbackActivity) open(mainScreen("ann@example.com"), R.id.main_btn_feedback, FeedbackActivity.class);
        View screen = feedback.getWindow().getDecorView();
        // Text made only of spaces counts as no feedback.
        type(feedback, R.id.feedback_content, "   ");
        click(screen, R.id.feedback_btn_submit);
        waitForToast("Please type a feedback.");
        type(feedback, R.id.feedback_content, "Nice app");
        click(screen, R.id.feedback_btn_submit);
        waitForToast("Thank you for your feedback.");
        // The backend receives the typed content together with the logged-in account's id.
        assertEquals("Nice app", backend.feedback.get(0).getString("content"));
        assertEquals("1", backend.feedback.get(0).getString("account_id"));
        click(screen, R.id.feedback_btn_leftarrow);
        next(feedback, MainActivity.class);
    }
}
