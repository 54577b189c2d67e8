// Stand-in for Google Sign-In's GoogleSignInAccount (sign-in service, not rebuilt): the account that the sign-in
// screen handed back, read from the Bundle extra "account" of its result Intent (email,
// given_name, family_name).
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public class GoogleSignInAccount {

    private final Bundle account;

    GoogleSignInAccount(Bundle account) {
        this.account = account;
    }

    public String getEmail() {
        return account.getString("email");
    }

    public String getGivenName() {
        return account.getString("given_name");
    }

    public String getFamilyName() {
        return account.getString("family_name");
    }
}
