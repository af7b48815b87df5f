/*
 * Whenever Firebase issues a new instance token, initializes InviteSdkManager with the application
 * context and passes it the token to store.
 */
package com.garneria.lib.linkshare.notification

import com.garneria.lib.linkshare.invites.InviteSdkManager
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val refreshedToken = FirebaseInstanceId.getInstance().token
        InviteSdkManager.init(applicationContext)
        InviteSdkManager.saveToken(refreshedToken)
    }
}
