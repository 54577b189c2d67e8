/*
 * Runs the sign-in screen. On first run it hands off to the welcome screen; without fine-location
 * permission it asks for it and wires nothing else. Otherwise it sets up email/password, Facebook
 * and Google sign-in, reads a last known location, and shows either the login form or an
 * unavailable screen. Every sign-in path fills the shared account fields and runs
 * loginWithFacebookOrGmailOrCupidDatingAccount, which posts them with the coordinates and copies
 * the server's profile into Utils globals and the "settings" preferences. Its completion chains
 * GetLocationFullAddressTask into addnewguestlocationinfo, and routes to a password change,
 * profile completion, or getAdsSettings, which opens MainActivity.
 */
package au.com.garvavo.asian;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.garvavo.asian.tools.Connectivity;
import au.com.garvavo.asian.tools.CrashHandler;
import au.com.garvavo.asian.tools.Utils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener interfaces are satisfied by empty overrides further down; every button here uses
 * its own anonymous listener, and the Google client reports connection failures to this activity
 * through enableAutoManage.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = WelcomeActivity.class.getSimpleName();

    public static final String LOGIN = "LOGIN";
    public static final String CREATE_USER_KEY = "CREATE_NEW_USER";
    public static final String CREATE_USER_VALUE = "NEW_USER_VALUE";
    public static final String TEMP_USER = "temp_user";

    /**
     * Points at the latest created instance, set in onCreate; GetLocationFullAddressTask uses it
     * as the Geocoder context.
     */
    public static LoginActivity loginActivity = null;

    /**
     * Passed with the Google sign-in intent and matched in onActivityResult to tell that result
     * apart from Facebook results.
     */
    private static final int RC_SIGN_IN = 901;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location prompt made in
     * onCreate.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 168;
    private static final int REQUEST_CONTACT_CODE = 444;

    Button login_btn_forgotpassword;
    RelativeLayout relativeLayout_LoginActivity;
    ScrollView login_scrollview;
    ImageView loginactivity_wifi_signal;
    TextView loginactivity_wifi_unavailable;
    TextView loginactivity_wifi_refresh;
    Button login_btn_continuewithfacebook;
    EditText login_editext_username;
    EditText login_editext_password;
    Button login_btn_loginwithcupiddatingaccount;
    Button login_btn_continuewithgmail;
    TextView login_txt_createaccount;

    private String _message = "";
    /**
     * HTTP status of the last login request. It is reset to 0 before each attempt, so a request
     * that never gets a response stays non-200 and shows the failure toast; getAdsSettings also
     * writes it.
     */
    private int _HttpResult = 0;

    private LoginButton loginButton;
    public static String facebook_id = null;
    public static String name = null;
    public static String gender = null;
    public static String age = null;
    public static String latitude = null;
    public static String longitude = null;
    /**
     * Filled by replaceGmtTimeZoneNameWithCountryNameForManuallyHandleWhenLocationXYAreBoth0 with
     * the locale's display country, or an exception text, and sent under this key in every login
     * body.
     */
    private String gmttimezonename = "";

    /**
     * Parsed login response, read field by field in the login task's doInBackground.
     */
    private JSONObject _jSONObject;
    private JSONArray _jSONArray;
    /**
     * Receives the parsed geocoding reply from GetLocationFullAddressTask; the login and guest
     * tasks declare locals of the same name that hide this field.
     */
    private JSONObject jsonObject;

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    /**
     * Last known fix from the chosen provider; a null value selects the unavailable screen in
     * onCreate.
     */
    private Location currentLocation = null;
    private String locationProvider = null;

    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private AccessToken accessToken;

    public static final String SHOW_SKIP = "show_skip";

    private String gmail_picture = "";
    private String gmail_firstname = "";
    private String gmail_lastname = "";
    private String gmail_email = "";

    /**
     * Server's flag from the last login; "1" sends the user to ChangePasswordActivity after a 200
     * response.
     */
    private String istemppassword = "0";
    /**
     * Server's birthday from the last login; an empty value, or an empty Utils.globalPicture,
     * routes to ProfileActivity instead of the main screen.
     */
    private String birthday = "";
    /**
     * Compared case-insensitively against "CupidDatingAsian", "Facebook" and "Gmail" to choose the
     * request body and which preferences are saved; any other value posts an empty JSON object.
     */
    private String accounttype = "";
    private String email = "";
    /**
     * Holds the Utils.encodePlainText form of the typed password. The preferences keep the raw
     * field text, because autoReloginByRemember puts it back into the field and encodes it again.
     */
    private String loginpassword = "";
    private String picture = "";
    private String firstname = "";
    private String lastname = "";
    private String sex = "";

    private View googleLogin;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        loginActivity = this;

        // Stores the screen size in Utils globals for other screens to read.
        Display display = getWindowManager().getDefaultDisplay();
        Utils.globalScreenWidth = display.getWidth();
        Utils.globalScreenHeight = display.getHeight();

        SharedPreferences settingsForLoginFlag = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String isAppUsedFirstTime = settingsForLoginFlag.getString("isAppUsedFirstTime", "0");
        // A missing flag reads as "0", so a fresh install opens the welcome screen and returns
        // before any wiring; this activity is not finished and stays behind it.
        if (isAppUsedFirstTime.equalsIgnoreCase("0")) {
            Intent welcomeActivity = new Intent(this, WelcomeActivity.class);
            startActivity(welcomeActivity);
            return;
        }

        CrashHandler crashHandler = new CrashHandler();
        crashHandler.initilizeCrashHandler();

        relativeLayout_LoginActivity = (RelativeLayout) findViewById(R.id.relativeLayout_LoginActivity);
        login_scrollview = (ScrollView) findViewById(R.id.login_scrollview);
        loginactivity_wifi_signal = (ImageView) findViewById(R.id.loginactivity_wifi_signal);
        loginactivity_wifi_unavailable = (TextView) findViewById(R.id.loginactivity_wifi_unavailable);
        loginactivity_wifi_refresh = (TextView) findViewById(R.id.loginactivity_wifi_refresh);
        // Refresh starts a new copy of this activity and finishes the current one, so the whole
        // permission, connectivity and location check in onCreate runs again.
        loginactivity_wifi_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginActivity = new Intent(LoginActivity.this, LoginActivity.class);
                startActivity(loginActivity);
                finish();
            }
        });

        // Without permission none of the login controls, the Google client or the location request
        // are set up; a grant restarts the activity through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        } else {
            login_btn_forgotpassword = (Button) findViewById(R.id.login_btn_forgotpassword);
            login_btn_forgotpassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent forgotPasswordActivity = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                    startActivity(forgotPasswordActivity);
                }
            });
            login_editext_username = (EditText) findViewById(R.id.login_editext_username);
            login_editext_password = (EditText) findViewById(R.id.login_editext_password);
            login_btn_loginwithcupiddatingaccount = (Button) findViewById(R.id.login_btn_loginwithcupiddatingaccount);
            login_btn_loginwithcupiddatingaccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepts any text containing "@" anywhere; "a@" passes.
                    if (!login_editext_username.getText().toString().contains("@")) {
                        Toast.makeText(getApplicationContext(), "Email format is incorrect.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String temp = login_editext_password.getText().toString().trim();
                    // The trimmed length must exceed 1: "a" is rejected, "ab" passes. The encoding
                    // below uses the untrimmed text.
                    if (temp.length() <= 1) {
                        Toast.makeText(getApplicationContext(), "Password is required.", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        accounttype = "CupidDatingAsian";
                        email = login_editext_username.getText().toString();
                        loginpassword = Utils.encodePlainText(login_editext_password.getText().toString());
                        // Login is asynchronous; the click returns at once and the task's
                        // onPostExecute decides where to go.
                        new loginWithFacebookOrGmailOrCupidDatingAccount().execute();
                    }
                }
            });
            login_btn_continuewithfacebook = (Button) findViewById(R.id.login_btn_continuewithfacebook);
            login_btn_continuewithfacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forward to the hidden Facebook login button
                    loginButton.performClick();
                }
            });

            // The SDK button is hidden and only asks for the "email" read permission; the visible
            // button above triggers it through performClick.
            loginButton = (LoginButton) findViewById(R.id.login_btn_facebook);
            loginButton.setReadPermissions("email");
            loginButton.setVisibility(View.INVISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Receives Facebook login results only when onActivityResult forwards them.
            callbackManager = CallbackManager.Factory.create();

            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    try {
                        Profile.fetchProfileForCurrentAccessToken();
                        // Asks for a picture URI sized 326 by 405; String.valueOf turns a null Uri
                        // into the text "null".
                        Uri imageUri = Profile.getCurrentProfile().getProfilePictureUri(326, 405);
                        picture = String.valueOf(imageUri);
                        accessToken = currentAccessToken;
                        getProfileInformationFacebook(accessToken);

                        Log.d("", "");
                    } catch (Exception x) {
                    }

                }
            };
            accessToken = AccessToken.getCurrentAccessToken();

            // Tracks profile changes with an empty callback; it is only stopped again in
            // onDestroy.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                }
            };

            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                private ProfileTracker mProfileTracker;

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // When the profile is not cached yet, a one-shot tracker waits for it, stores
                    // the picture, stops itself and runs the Graph request.
                    if (Profile.getCurrentProfile() == null) {
                        mProfileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
                                // profile2 is the new profile
                                Uri imageUri = profile2.getProfilePictureUri(326, 405);
                                picture = String.valueOf(imageUri);

                                try {
                                    mProfileTracker.stopTracking();
                                } catch (Exception x) {
                                    x.printStackTrace();
                                }
                                accessToken = AccessToken.getCurrentAccessToken();
                                getProfileInformationFacebook(accessToken);
                            }
                        };
                        // no need to call startTracking() on mProfileTracker
                        // because it is called by its constructor, internally.
                    } else {
                        // With a cached profile this branch only stores the picture; the Graph
                        // request then comes from the access-token tracker when the new token is
                        // set.
                        Profile profile = Profile.getCurrentProfile();
                        Uri imageUri = profile.getProfilePictureUri(326, 405);
                        picture = String.valueOf(imageUri);
                        Log.v("facebook - profile", profile.getFirstName());
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                    Toast.makeText(LoginActivity.this, "Facebook Login Exception.", Toast.LENGTH_SHORT).show();
                }
            });

            // Asks Google sign-in for email, id and basic profile, which handleSignInResult reads
            // as email, given and family name.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestProfile()
                    .build();

            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle and routes failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            googleLogin = findViewById(R.id.login_btn_gmail);
            // This view and the button below launch the same sign-in intent; its result returns
            // through onActivityResult under RC_SIGN_IN.
            googleLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });

            login_btn_continuewithgmail = (Button) findViewById(R.id.login_btn_continuewithgmail);
            login_btn_continuewithgmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });

            login_txt_createaccount = (TextView) findViewById(R.id.login_txt_createaccount);
            SpannableString ss = new SpannableString("Don't have an account? Sign Up");
            ClickableSpan clickableSpanSignup = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent registerActivity = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(registerActivity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.argb(225, 134, 216, 97));
                    ds.setUnderlineText(false);
                }
            };
            // In "Don't have an account? Sign Up" the prefix plus space is 23 characters, so 23 to
            // 30 covers exactly the 7 characters of "Sign Up" up to the end.
            ss.setSpan(clickableSpanSignup, 23, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            login_txt_createaccount.setText(ss);
            // LinkMovementMethod is required for the ClickableSpan to receive taps; the
            // transparent highlight hides the tap background.
            login_txt_createaccount.setMovementMethod(LinkMovementMethod.getInstance());
            login_txt_createaccount.setHighlightColor(Color.TRANSPARENT);

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // All callbacks are empty; registering the listener keeps the provider active, and
            // only the last known location read below is used.
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            Criteria criteria = new Criteria();
            // On Wi-Fi the network provider is used; otherwise the best enabled provider for empty
            // criteria, which is null when none is enabled.
            if (Connectivity.isConnectedWifi(getApplicationContext())) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else {
                locationProvider = locationManager.getBestProvider(criteria, true);
            }

            try {
                // With no enabled provider there is no location to wait for
                if (locationProvider != null) {
                    locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
                    currentLocation = locationManager.getLastKnownLocation(locationProvider);
                }

                // Without a connection or a known location, show the unavailable screen
                if (!Connectivity.isConnectedWifi(getApplicationContext()) && !Connectivity.isConnectedMobile(getApplicationContext()) || currentLocation == null) {
                    Utils.isWifiAndLocationServiceAvailable = false;
                    relativeLayout_LoginActivity.setBackgroundColor(Color.parseColor("#2f9998"));

                    login_scrollview.setVisibility(View.GONE);
                    loginactivity_wifi_signal.setVisibility(View.VISIBLE);
                    loginactivity_wifi_unavailable.setVisibility(View.VISIBLE);
                    loginactivity_wifi_refresh.setVisibility(View.VISIBLE);
                } else {
                    // Coordinates are kept as strings in Utils globals, read later by the login
                    // body and both geocoding steps.
                    Utils.globalLatitude = String.valueOf(currentLocation.getLatitude());
                    Utils.globalLongitude = String.valueOf(currentLocation.getLongitude());

                    relativeLayout_LoginActivity.setBackgroundColor(Color.WHITE);

                    login_scrollview.setVisibility(View.VISIBLE);
                    loginactivity_wifi_signal.setVisibility(View.GONE);
                    loginactivity_wifi_unavailable.setVisibility(View.GONE);
                    loginactivity_wifi_refresh.setVisibility(View.GONE);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            // The country name is computed before autoReloginByRemember so a replayed login
            // already carries it in its body.
            replaceGmtTimeZoneNameWithCountryNameForManuallyHandleWhenLocationXYAreBoth0();
            autoReloginByRemember();
        }
    }

    private void replaceGmtTimeZoneNameWithCountryNameForManuallyHandleWhenLocationXYAreBoth0() {
        // Takes the display country of the configuration locale; on any exception the exception
        // text becomes the value sent to the server.
        try {
            String cc = getResources().getConfiguration().locale.getDisplayCountry();
            gmttimezonename = cc;
        } catch (Exception x) {
            gmttimezonename = x.toString();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent loginActivity = new Intent(this, LoginActivity.class);
                    startActivity(loginActivity);
                    finish();
                } else {
                    relativeLayout_LoginActivity.setBackgroundColor(Color.parseColor("#2f9998"));

                    login_scrollview.setVisibility(View.GONE);
                    loginactivity_wifi_signal.setVisibility(View.VISIBLE);
                    loginactivity_wifi_unavailable.setVisibility(View.VISIBLE);
                    loginactivity_wifi_refresh.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }

    /**
     * Replays the stored login. An email account refills the two fields and encodes the password
     * again; Facebook or Gmail restores the saved profile fields; an empty or other type does
     * nothing and the form waits for input.
     */
    private void autoReloginByRemember() {
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String LoginUserType = settings.getString("LoginUserType", "");
        if (LoginUserType.equalsIgnoreCase("CupidDatingAsian")) {
            accounttype = LoginUserType;
            login_editext_username.setText(settings.getString("email", ""));
            login_editext_password.setText(settings.getString("loginpassword", ""));

            email = login_editext_username.getText().toString();
            loginpassword = Utils.encodePlainText(login_editext_password.getText().toString());
            new loginWithFacebookOrGmailOrCupidDatingAccount().execute();
        } else if (LoginUserType.equalsIgnoreCase("Facebook") || LoginUserType.equalsIgnoreCase("Gmail")) {
            accounttype = LoginUserType;
            email = settings.getString("email", "");
            picture = settings.getString("picture", "");
            firstname = settings.getString("firstname", "");
            lastname = settings.getString("lastname", "");
            sex = settings.getString("sex", "");
            new loginWithFacebookOrGmailOrCupidDatingAccount().execute();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Runs an asynchronous Graph "me" request for the listed fields. The callback fills the
     * account fields and starts the login task; the picture is not set here but by the trackers
     * that call this.
     */
    public void getProfileInformationFacebook(AccessToken accToken) {
        GraphRequest request = GraphRequest.newMeRequest(accToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.e("object", object.toString());
                try {
                    accounttype = "Facebook";
                    firstname = object.getString("first_name");
                    lastname = object.getString("last_name");
                    // getString throws JSONException when the field is absent, which ends in the
                    // "Facebook Login Error." toast; the check below catches a literal "null"
                    // string.
                    email = object.getString("email");
                    // Sex is always sent as "M" for Facebook logins, and likewise for Gmail below.
                    sex = "M";
                    if (email == null || email.equalsIgnoreCase("null")) {
                        Toast.makeText(LoginActivity.this, "Facebook Email Error.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    new loginWithFacebookOrGmailOrCupidDatingAccount().execute();
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Facebook Login Error.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * On success with an email, fills the account fields, clears the picture and starts the login
     * task; a missing email or a failed result shows a toast and stops.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct.getEmail() == null) {
                Toast.makeText(this, "Gmail Account Error.", Toast.LENGTH_SHORT).show();
                return;
            }

            accounttype = "Gmail";
            email = acct.getEmail();
            firstname = acct.getGivenName();
            lastname = acct.getFamilyName();
            sex = "M";
            picture = "";
            new loginWithFacebookOrGmailOrCupidDatingAccount().execute();
        } else {
            Toast.makeText(this, "Gmail Login Error.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pairs with deactivateApp in onPause so the Facebook app-event logger sees the activity
        // come to the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        // After an early return in onCreate these fields are null; the catch absorbs the
        // exception, and one failure skips the remaining stop calls.
        super.onDestroy();
        try {
            locationManager.removeUpdates(locationListener);
            accessTokenTracker.stopTracking();
            profileTracker.stopTracking();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are handled first; every result is then also forwarded to
        // callbackManager, which is how Facebook login results reach the callback registered in
        // onCreate.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            handleSignInResult(result);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the ads interval and then opens MainActivity whether or not the fetch succeeded,
     * since doInBackground always returns 0.
     */
    private class getAdsSettings extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(LoginActivity.this);

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            // A non-cancellable dialog blocks input while the request runs; the custom layout and
            // transparent background replace the default dialog look.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String _urlString = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAccountAdminResource/getAdsSettings";
                URL url = new URL(_urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.connect();
                // Also overwrites _HttpResult, shared with the login task; that task has already
                // finished by the time this one starts.
                _HttpResult = conn.getResponseCode();
                InputStream istream = conn.getInputStream();
                String result = Utils.convertStreamToUTF8String(istream);

                JSONObject oneJSON = new JSONObject(result);
                // Stores the server's "adsinterval" as text; any failure leaves the previous
                // Utils.adsInterval and is only logged.
                Utils.adsInterval = oneJSON.get("adsinterval").toString();
            } catch (Exception x) {
                Log.d("AnyUnreadMsg:", x.toString());
            }

            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            mProgressDialog.dismiss();
            mProgressDialog = null;

            Intent mainActivity = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(mainActivity);
        }
    }

    /**
     * Posts the stored coordinates and Utils.globalAddress; the response code is only logged and
     * failures are swallowed.
     */
    private class addnewguestlocationinfo extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(LoginActivity.this);

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String _urlString = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianGuestResource/addnewguestlocationinfo";
                URL url = new URL(_urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json");
                // The connection is opened before the body is written; the body goes through
                // getOutputStream and the status is read afterwards.
                conn.connect();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("latitude", Utils.globalLatitude);
                jsonObject.put("longitude", Utils.globalLongitude);
                jsonObject.put("address", Utils.globalAddress);
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(jsonObject.toString());
                out.flush();
                out.close();

                Log.d("_HttpResult", String.valueOf(conn.getResponseCode()));
            } catch (Exception x) {
                Log.d("Upload", x.toString());
            }

            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Started after every login attempt. The background step fetches the geocoding JSON into
     * jsonObject; the post step looks up the country with the platform Geocoder, then always
     * starts addnewguestlocationinfo.
     */
    private class GetLocationFullAddressTask extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(LoginActivity.this);

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            StringBuilder stringBuilder = new StringBuilder();
            try {
                HttpPost httppost = new HttpPost("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + Utils.globalLatitude + "," + Utils.globalLongitude + "&key=YOUR_GOOGLE_MAPS_API_KEY");
                HttpClient client = new DefaultHttpClient();
                HttpResponse response;
                // Network errors leave the builder empty, so parsing fails below and jsonObject
                // stays the empty object created first.
                stringBuilder = new StringBuilder();

                response = client.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                int b;
                // Reads the body one byte at a time, appending each byte as a char until read
                // returns -1.
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            mProgressDialog.dismiss();
            mProgressDialog = null;

            try {
                // This default of ", " stays when the lookup throws or returns no addresses.
                Utils.globalAddress = ", ";
                Geocoder geocoder = new Geocoder(LoginActivity.loginActivity, Locale.getDefault());
                List<Address> address = null;
                try {
                    // Parses the stored coordinate strings and asks for at most one address.
                    address = geocoder.getFromLocation(Double.valueOf(Utils.globalLatitude), Double.valueOf(Utils.globalLongitude), 1);
                    Log.d("", "");
                } catch (Exception x) {
                    Log.d("", "");
                }

                if (address == null || address.size() == 0) {
                    Log.d("", "");
                } else {
                    Address addressFirst = address.get(0);

                    // Only the country is kept, prefixed with ", ".
                    Utils.globalAddress =  ", " + addressFirst.getCountryName();

                    Log.d("", "");
                }
            } catch (Exception x) {
                x.printStackTrace();
            }

            new addnewguestlocationinfo().execute();
        }
    }

    /**
     * Sends the account fields to the login endpoint in the background and copies the returned
     * profile into Utils globals and preferences; onPostExecute then routes by status code and the
     * server's flags.
     */
    private class loginWithFacebookOrGmailOrCupidDatingAccount extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(LoginActivity.this);

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            // Reset so a connection or write failure leaves 0 and routes to the failure toast.
            _HttpResult = 0;
            try {
                String _urlString = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianAccountResource/loginWithFacebookOrGmailOrCupidDatingAsianAccount";
                URL url = new URL(_urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                JSONObject jsonObject = new JSONObject();
                // Email accounts send the encoded password; Facebook and Gmail send the profile
                // fields instead of a password.
                if (accounttype.equalsIgnoreCase("CupidDatingAsian")) {
                    jsonObject.put("email", email);
                    jsonObject.put("accounttype", accounttype);
                    jsonObject.put("loginpassword", loginpassword);
                    jsonObject.put("latitude", Utils.globalLatitude);
                    jsonObject.put("longitude", Utils.globalLongitude);
                    jsonObject.put("gmttimezonename", gmttimezonename);
                } else if (accounttype.equalsIgnoreCase("Facebook") || accounttype.equalsIgnoreCase("Gmail")) {
                    jsonObject.put("accounttype", accounttype);
                    jsonObject.put("email", email);
                    jsonObject.put("picture", picture);
                    jsonObject.put("firstname", firstname);
                    jsonObject.put("lastname", lastname);
                    jsonObject.put("sex", sex);
                    jsonObject.put("latitude", Utils.globalLatitude);
                    jsonObject.put("longitude", Utils.globalLongitude);
                    jsonObject.put("gmttimezonename", gmttimezonename);
                }

                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(jsonObject.toString());
                out.flush();
                out.close();

                // The status is read only after the body is written; from here a missing key
                // throws into the catch, skipping later assignments and the preference save, while
                // _HttpResult keeps the status already read.
                _HttpResult = conn.getResponseCode();
                InputStream istream = conn.getInputStream();
                String result = Utils.convertStreamToUTF8String(istream);

                _jSONObject = new JSONObject(result);
                istemppassword = _jSONObject.get("istemppassword").toString();
                birthday = _jSONObject.get("birthday").toString();

                Utils.globalId = _jSONObject.get("id").toString();
                Utils.globalFirstname = _jSONObject.get("firstname").toString();
                Utils.globalLastname = _jSONObject.get("lastname").toString();
                Utils.globalBirthday = _jSONObject.get("birthday").toString();
                Utils.globalJob = _jSONObject.get("job").toString();
                Utils.globalEmail = _jSONObject.get("email").toString();
                Utils.globalSex = _jSONObject.get("sex").toString();
                Utils.globalAboutMe = _jSONObject.get("aboutme").toString();
                Utils.globalPicture = _jSONObject.get("picture").toString();
                Utils.globalPictureSmall = _jSONObject.get("picturesmall").toString();
                Utils.globalShowFlag = _jSONObject.get("showflag").toString();
                Utils.globalGiftCoins = _jSONObject.get("giftcoins").toString();
                Utils.globalMembershipExpirationTime = _jSONObject.get("membershipexpirationtime").toString();
                Utils.globalBoostExpirationTime = _jSONObject.get("boostexpirationtime").toString();

                // Saves the trimmed email and the raw password text from the fields, which
                // autoReloginByRemember feeds back into the same fields.
                if (accounttype.equalsIgnoreCase("CupidDatingAsian")) {
                    SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("LoginUserType", accounttype);
                    editor.putString("email", login_editext_username.getText().toString().trim());
                    editor.putString("loginpassword", String.valueOf(login_editext_password.getText()));
                    editor.commit();
                }

                // Social logins save the server's returned profile values rather than what the
                // provider gave.
                if (accounttype.equalsIgnoreCase("Facebook") || accounttype.equalsIgnoreCase("Gmail")) {
                    SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("LoginUserType", accounttype);
                    editor.putString("email", _jSONObject.get("email").toString());
                    editor.putString("picture", _jSONObject.get("picture").toString());
                    editor.putString("firstname", _jSONObject.get("firstname").toString());
                    editor.putString("lastname", _jSONObject.get("lastname").toString());
                    editor.putString("sex", _jSONObject.get("sex").toString());
                    editor.commit();
                }

                Log.d("_HttpResult", String.valueOf(_HttpResult));
            } catch (Exception x) {
                Log.d("Login with FaceBook", x.toString());
            }

            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        /**
         * Runs on the UI thread after the request. The geocoding chain starts whatever the
         * outcome, then a 200 routes by istemppassword, birthday and picture; any other status,
         * including 0, shows the failure toast.
         */
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // Only warns when both stored coordinates equal "0"; the login flow continues either
            // way.
            if (Utils.globalLatitude.equalsIgnoreCase("0") && Utils.globalLongitude.equalsIgnoreCase("0")) {
                Toast.makeText(LoginActivity.this, "Please turn on location service.", Toast.LENGTH_LONG).show();
            }

            new GetLocationFullAddressTask().execute();

            if (_HttpResult == 200) {
                if (istemppassword.equalsIgnoreCase("1")) {
                    // Marks the origin so ChangePasswordActivity can tell it was opened from this
                    // screen.
                    Utils.globalActivityNameFrom = "LoginActivity";
                    Intent changePasswordActivity = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                    startActivity(changePasswordActivity);
                } else {
                    if (birthday.equalsIgnoreCase("") || Utils.globalPicture.equalsIgnoreCase("")) {
                        // Cleared before opening ProfileActivity when the birthday or picture is
                        // empty.
                        Utils.globalSex = "";
                        Intent profileActivity = new Intent(LoginActivity.this, ProfileActivity.class);
                        startActivity(profileActivity);
                    } else {
                        // Only a complete profile reaches the main screen, through getAdsSettings,
                        // which opens MainActivity once the ads setting is fetched.
                        new getAdsSettings().execute();
                    }
                }
            } else {
                Toast.makeText(LoginActivity.this, "Login not successful.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
