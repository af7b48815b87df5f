package com.garneria.biblemission.gen

import android.content.Context

import b.p.a_2

import com.garneria.lib.core.CoreApp
import com.garneria.lib.linkshare.invites.InviteSdkManager

class GenevaBibleApp : CoreApp() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs right after super.attachBaseContext, so the base context is already attached.
        a_2.k(this)
    }

    override fun onCreate() {
        super.onCreate()

        InviteSdkManager.init(this)
    }

}
