// Stand-in for the Facebook SDK's AccessToken (sign-in service, not rebuilt). The token stands for the user that the
// sign-in screen handed back: the extras id, email, first_name and last_name of its result Intent.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;

public class AccessToken {

    private static AccessToken currentAccessToken;

    final Bundle user;

    AccessToken(Bundle user) {
        this.user = user;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.trackers)) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }
}
