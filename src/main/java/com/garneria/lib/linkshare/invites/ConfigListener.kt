/*
 * Declares a callback taking the new FirebaseConfig when configuration changes.
 */
package com.garneria.lib.linkshare.invites

interface ConfigListener {
    fun onConfigChanged(config: FirebaseConfig)
}
