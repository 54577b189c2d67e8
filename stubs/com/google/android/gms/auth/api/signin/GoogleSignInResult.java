// Stand-in for Google Sign-In's GoogleSignInResult (sign-in service, not rebuilt): a success when the sign-in
// screen's result Intent carries an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInResult {

    private final Bundle account;

    public GoogleSignInResult(Intent data) {
        account = data == null ? null : data.getBundleExtra("account");
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account == null ? null : new GoogleSignInAccount(account);
    }
}
