/*
 * Application entry point: installs MultiDex when the base context attaches, then runs the shared
 * CoreApp startup and initialises InviteSdkManager.
 */
package com.garneria.biblemission.gen

import android.content.Context

import androidx.multidex.MultiDex

import com.garneria.lib.core.CoreApp
import com.garneria.lib.linkshare.invites.InviteSdkManager

class GenevaBibleApp : CoreApp() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        InviteSdkManager.init(this)
    }

}
