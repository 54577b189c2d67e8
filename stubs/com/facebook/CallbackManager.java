// Stand-in for the Facebook SDK's CallbackManager (sign-in service, not rebuilt). It reads the result of the
// sign-in screen that LoginButton starts: RESULT_OK with a user (the extras id, email, first_name,
// last_name) makes that user's token current and succeeds; RESULT_CANCELED cancels; RESULT_OK with
// no user is an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static final int REQUEST_CODE = 7001;

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("id")) {
            AccessToken accessToken = new AccessToken(data.getExtras());
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("No user came back from the sign-in."));
        }
        return true;
    }
}
