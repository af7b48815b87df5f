/*
 * Singleton listener passed to MobileAds.initialize; it ignores the initialization status, so
 * nothing waits on ad SDK startup.
 */
package com.garneria.lib.core

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object InitCompleteListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus?) {}
}
