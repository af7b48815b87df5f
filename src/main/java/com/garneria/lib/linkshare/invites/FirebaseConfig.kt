package com.garneria.lib.linkshare.invites

/**
 * Both values are fixed within this class: enableInvites has a private setter and defaults to
 * false.
 */
class FirebaseConfig {
    var enableInvites = false
        private set

    /**
     * Number shown to the user in the invite dialog description.
     */
    val minCountForAdFree = 5
}
