/*
 * Base Application that starts the Mobile Ads SDK, registers fixed test device IDs for ad
 * requests, and subscribes to a Firebase Messaging topic built from the package name.
 */
package com.garneria.lib.core

import android.app.Application

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.messaging.FirebaseMessaging

open class CoreApp : Application() {

    /**
     * Subclasses call super.onCreate(), as GenevaBibleApp does, so this setup runs.
     */
    override fun onCreate() {
        super.onCreate()

        MobileAds.initialize(this, InitCompleteListener)
        val testDevices: List<String> = listOf("1809EC95A99F5CF13674FD06681A8805", "F0710FA7C97BF5A6FA7BC3EA8D3CCF83", "B3EEABB8EE11C2BE770B684D95219ECB")
        MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder().setTestDeviceIds(testDevices).build()
        )

        // Topic name is the package name with dots replaced by underscores
        FirebaseMessaging.getInstance().subscribeToTopic(applicationInfo.packageName.replace(".", "_"))

    }

}
