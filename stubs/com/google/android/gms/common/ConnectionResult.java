// Stand-in for Google Sign-In's ConnectionResult (sign-in service, not rebuilt).
package com.google.android.gms.common;

public class ConnectionResult {
}
