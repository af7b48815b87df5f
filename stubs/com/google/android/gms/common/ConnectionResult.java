// Stand-in for the Play services ConnectionResult: the SUCCESS code.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
