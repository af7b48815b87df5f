// Stand-in for the Google Mobile Ads InitializationStatus: the (empty) report handed to the
// initialization listener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
