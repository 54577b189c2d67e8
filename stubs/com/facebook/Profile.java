// Stand-in for the Facebook SDK's Profile (sign-in service, not rebuilt): the profile of the current token's user.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class Profile {

    private static Profile currentProfile;

    private final Bundle user;

    private Profile(Bundle user) {
        this.user = user;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Makes the current token's user the current profile at once. */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }
        Profile oldProfile = currentProfile;
        currentProfile = new Profile(accessToken.user);
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.trackers)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }

    public String getFirstName() {
        return user.getString("first_name");
    }

    public Uri getProfilePictureUri(int width, int height) {
        return new Uri.Builder().scheme("facebook").authority("profile").appendPath(user.getString("id"))
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
