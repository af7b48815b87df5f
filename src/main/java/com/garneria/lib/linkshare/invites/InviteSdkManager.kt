/*
 * Runs an app-to-app referral scheme over Firebase. init loads this device's id, the saved short
 * link and the cached config from ControllerPreferences. invite builds or reuses a dynamic link
 * that carries this device's encrypted id and opens a share chooser. acceptInvitation reads an
 * incoming link, decrypts the referrer id and, for the same app only, records this device in the
 * database pool and adds one to the referrer's count. registerFirebaseUpdates keeps the config and
 * this device's own count in sync, marking the app ad-free at the configured minimum. init must
 * run first, because most methods dereference the preferences and config with !!.
 */
package com.garneria.lib.linkshare.invites

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garneria.lib.linkshare.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean

object InviteSdkManager {

    /**
     * Query parameter read from an incoming dynamic link in acceptInvitation to get the encrypted
     * referrer id.
     */
    private val INVITE_PARAM = "bible_inviteby"

    /**
     * Database node that holds the remote config, watched by configListener while registered.
     */
    private val PATH_CONFIG = "/bible_apps_config"
    /**
     * Share data lives under /shares/<appId>/, with the pool and invites nodes as its children.
     */
    private val PATH_SHARE = "/shares"
    /**
     * Pool entries are keyed by a device's ANDROID_ID and hold the time it accepted an invitation.
     */
    private val PATH_SHARE_DEVICE_POOL = "/pool"
    /**
     * Invite entries are keyed by a referrer's ANDROID_ID and hold that referrer's referral count.
     */
    private val PATH_SHARE_INVITES = "/invites"
    private var packageName: String? = null

    /**
     * Lets only one saveInFirebase pool check run at a time. getAndSet(true) claims it, and either
     * database callback clears it.
     */
    private val lock = AtomicBoolean()

    /**
     * packageName with each dot replaced by an underscore, for example com.example.app becomes
     * com_example_app. Realtime Database keys do not allow '.', so this value is used as a path
     * segment and is compared with the referrer's prefix.
     */
    private var appId: String? = null

    /**
     * shortLink is saved in disk.
     * if it is null. it means we never created a deeplink before.
     */
    private var shortLink: String? = null

    /**
     * myDeviceId = packageName + ANDROID_ID
     */
    private var myDeviceId: String? = null

    /**
     * Null until init runs, so every method that uses it with !! throws if called earlier.
     */
    private var db: ControllerPreferences? = null
    /**
     * Makes init run only once; later calls do nothing, even with another context.
     */
    private var isInitialized = false

    /**
     * Whether the referral count of this device is being listened to.
     */
    private var listening = false

    /**
     * Set in init from the cached JSON or defaults, then replaced by configListener.
     * getInviteText, isInviteButtonVisible, registerFirebaseUpdates and valueListener read it with
     * !!.
     */
    var firebaseConfig: FirebaseConfig? = null

    /**
     * Receives this device's own count at invites/<ANDROID_ID>. The value is converted through its
     * string form, so a stored Long 3 becomes Int 3 before it is saved.
     */
    private object valueListener : ValueEventListener {
        override fun onDataChange(data: DataSnapshot?) {
            data?.let {
                if (it.value != null) {
                    val numberOfReferrals = it.value.toString().toInt()
                    InviteSdkManager.db?.saveCount(numberOfReferrals)
                    // Compares the stored count with the threshold. For example, with
                    // minCountForAdFree 3, a count of 3 marks the app free.
                    if (InviteSdkManager.db!!.count() >= InviteSdkManager.firebaseConfig!!.minCountForAdFree) {
                        InviteSdkManager.db?.setFreeApp()
                    }
                }
            }
        }

        override fun onCancelled(e: DatabaseError?) {}
    }

    /**
     * Replaces the in-memory config with each remote snapshot that deserializes. It caches the
     * config as JSON so init can restore it, then notifies the registered listener.
     */
    private object configListener : ValueEventListener {
        override fun onDataChange(data: DataSnapshot?) {
            if (data != null && data.exists()) {
                val fbcConfig = data.getValue(FirebaseConfig::class.java)
                fbcConfig?.let {
                    InviteSdkManager.firebaseConfig = fbcConfig
                    InviteSdkManager.db?.let {
                        val configStr = Gson().toJson(fbcConfig)
                        it.saveConfig(configStr)
                    }
                    onConfigChangedListener?.onConfigChanged(InviteSdkManager.firebaseConfig!!)
                }
            }
        }

        override fun onCancelled(e: DatabaseError?) {}
    }


    /**
     * Holds at most one listener; registerFirebaseUpdates replaces it and
     * unregisterFirebaseUpdates clears it.
     */
    private var onConfigChangedListener: ConfigListener? = null


    /**
     * Can return null or blank, which getDeviceId treats as a device without invite support.
     */
    private fun androidDeviceId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Creates the invite deeplink, or reuses the saved one, and shares it.
     */
    private fun createInvite(context: Context) {

        // Dynamic link creation is skipped with a message unless Play services reports SUCCESS.
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
        if (resultCode != ConnectionResult.SUCCESS) {
            showError(context, "Please update google play services!")
            return
        }

        //if this is not the 1st time, reuse short link.
        if (!shortLink.isNullOrBlank()) {
            print("re-using short link created before : $shortLink")
            sendInvitation(context, shortLink!!)
            return
        }

        // The long link is the store URL, filled with the package name and the encrypted device
        // id. It is both the dynamic link target and the iOS fallback.
        val originalLink = Uri.parse(
                context.getString(
                        R.string.store_url_format,
                        packageName!!, SecurityUtil.encrypt(myDeviceId)
                )
        )

        print("No short link before, so creating new one with : $originalLink")

        // Builds the short link asynchronously; the share sheet opens only from the completion
        // listener.
        val shortLinkTask = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(originalLink)
                .setDynamicLinkDomain("invite-links.example")
                .setAndroidParameters(
                        DynamicLink.AndroidParameters.Builder(packageName!!)
                                .build()
                )
                .setIosParameters(
                        DynamicLink.IosParameters.Builder(packageName!!)
                                .setFallbackUrl(originalLink)
                                .build()
                )
                .buildShortDynamicLink()

        // On success the link is kept in memory and saved, so later invites skip the network. On
        // failure nothing is saved, so the next invite tries again.
        shortLinkTask
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Short link created
                        shortLink = task.result.shortLink.toString()
                        db?.saveShortLink(shortLink!!)
                        print("New short link created : $shortLink")

                        sendInvitation(context, shortLink!!)

                    } else {
                        // Error
                        print("Creating dynamic link failed.")
                        showError(context, "Check your internet Connection!!")
                    }
                }
    }

    /**
     * Refers to said user will get 1 credit
     */
    internal fun creditReferrer(context: Context?, referrerDeviceId: String, databaseReference: DatabaseReference) {

        print("Finally, crediting Referrer..")
        // Runs the increment as a database transaction, so concurrent credits from several
        // invitees are not lost. A missing value becomes 1, and a stored 4 becomes 5.
        databaseReference.child(referrerDeviceId).runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                if (mutableData.value != null) {
                    // The database hands integer values back as Long, hence the cast.
                    val numberOfReferrals = mutableData.value as Long
                    mutableData.value = numberOfReferrals + 1
                    print("referrer has " + mutableData.value + " credits")
                } else {
                    print("referrer has 1 credit")
                    mutableData.value = 1
                }
                return Transaction.success(mutableData)
            }

            // The toast is shown whether or not the transaction committed.
            override fun onComplete(databaseError: DatabaseError?, commited: Boolean, dataSnapshot: DataSnapshot?) {
                context?.let { showError(it, "You Accepted Invitation !!") }
            }
        })
    }

    /**
     * deviceId = packageName + ANDROID_ID
     * referrerId = string format : packageName + padding + ANDROID_ID
     */
    private fun getAndroidId(): String {
        // Takes the part after "@@". For example, "com_example_app@@abc" yields "abc". myDeviceId
        // must be non-null and contain the separator.
        val splitures = myDeviceId!!.split("@@")
        return splitures[1]
    }

    /**
     * Generating deviceId = packageName + ANDROID_ID
     */
    private fun getDeviceId(context: Context): String? {
        //first look in storage.
        val preStoredDeviceId = db?.getDeviceId()
        // A stored id is reused, so the same id survives restarts and a shared link stays valid.
        if (!TextUtils.isEmpty(preStoredDeviceId)) {
            return preStoredDeviceId
        } else {
            // Save if only if success
            // retun if only not success.
            val androidId = androidDeviceId(context)
            if (androidId.isNullOrBlank()) {
                // ANDROID_ID is not available
                return null
            } else {
                // getAndroidId and processInvitation expect the result to be appId and ANDROID_ID
                // joined by "@@".
                val format = context.getString(R.string.device_id)
                val deviceId = format.format(appId, androidId)
                db?.saveDeviceId(deviceId)
                print("First time creating deviceId : $deviceId")
                return deviceId
            }
        }
    }

    /**
     * Decrypts the referrer id, rejects an id equal to this device's, splits it into app id and
     * ANDROID_ID, and credits only a referrer from the same app.
     */
    internal fun processInvitation(context: Context?, encrReferrerId: String?) {
        print("processInvitation()")

        if (encrReferrerId.isNullOrBlank()) return

        print("processInvitation() encrypted referrer info : $encrReferrerId")
        // A value that fails to decrypt ends processing with no message.
        val referrerId = try {
            SecurityUtil.decrypt(encrReferrerId)
        } catch (ignore: Exception) {
            return
        }
        print("processInvitation() decrypted referrer info : $referrerId")

        //don't invite/refer your self
        if (referrerId.isNullOrBlank() ||
                referrerId == myDeviceId) {
            context?.let {
                print("Exiting.. dont invite yourself.")
                showError(it, "You cannot invite yourself.")
            }
            return
        }

        // Ids without the separator are dropped. Index 0 is the referrer's appId and index 1 its
        // ANDROID_ID.
        if (referrerId.contains("@@")) {
            val referrersAppId = referrerId.split("@@")[0]
            val referrerAndroidId = referrerId.split("@@")[1]

            print("processInvitation() referrer device id : $referrerAndroidId")
            print("processInvitation() referrer package name : $referrersAppId")

            // packageNames should match
            //Can invite only within the same app
            if (!appId.equals(referrersAppId)) return

            // Without a context nothing is written to the database.
            context?.let {
                saveInFirebase(context = it, referrerDeviceId = referrerAndroidId)
            }
        }
    }

    /**
     * Checks connectivity, the lock and the local used flag, in that order. Then one pool read
     * decides whether this device gets recorded and the referrer credited.
     */
    private fun saveInFirebase(context: Context, referrerDeviceId: String?) {

        if (referrerDeviceId.isNullOrBlank()) {
            return
        }

        val database = FirebaseDatabase.getInstance()
        val databaseReference = database.getReference()

        // device pool where every newly accepted invitation is recorded
        val devicePoolReference = databaseReference
                .child(PATH_SHARE)
                .child(appId)
                .child(PATH_SHARE_DEVICE_POOL)

        //save referrer info in invites table.
        val invitesReference = databaseReference
                .child(PATH_SHARE)
                .child(appId)
                .child(PATH_SHARE_INVITES)

        // This device's own ANDROID_ID, used as its key in the pool.
        val myAndroidId = getAndroidId()
        if (!SecurityUtil.isInternetConnected(context)) {
            return
        }
        if (lock.getAndSet(true)) {
            // Prior call is already present
            return
        }
        if (InviteSdkManager.db!!.isDeviceUsedInvitationAlready()) {
            // Ignore other calls as user has already accepted an invitation before.
            // only first acceptInvitation will succeed all other invites will be failed.
            return
        }
        // Because the check uses the server pool, a device already recorded never credits a second
        // referrer, even if its local flag is missing.
        devicePoolReference
                .child(myAndroidId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot?) {

                        // Check whether this device is already in pool
                        if (snapshot != null && snapshot.exists()) {
                            print("firbase has this device in pool. so exiting...")
                        } else {
                            print("firbase dont have device in pool, so adding to firebase.")
                            // else add entry to firebase device pool
                            devicePoolReference.child(myAndroidId).setValue(System.currentTimeMillis())

                            // And credit the referrer.
                            creditReferrer(context, referrerDeviceId, invitesReference)
                        }

                        // mark device as usedInvitation. so further calls never happen.
                        InviteSdkManager.db?.acceptInvitation()

                        // Releasing only after the read finishes keeps a second call from passing
                        // the pool check before the first one writes.
                        lock.set(false)
                    }

                    // Cancellation releases the lock but does not mark the device, so a later
                    // invitation can try again.
                    override fun onCancelled(er: DatabaseError?) {
                        lock.set(false)
                        print("saveInFirebase() Error while checking device in firebase")
                    }
                })
    }

    /**
     * Fills the invite text resource with the app name and the link, then opens the system
     * chooser.
     */
    internal fun sendInvitation(context: Context, link: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareMessage = context.getString(
                R.string.invite_text_format,
                Utils.getApplicationName(context),
                link
        )
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        print("sending invitation : $shareMessage")
        context.startActivity(Intent.createChooser(sharingIntent, "Share using"))

    }

    /**
     * Also used for success messages. Any exception while showing the toast is swallowed.
     */
    internal fun showError(context: Context, message: String) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
        }
    }

    /**
     * Returns quietly when the device id, intent, preferences or connection is missing, or when
     * this device already used an invitation.
     */
    fun acceptInvitation(intent: Intent?, activity: Context) {
        print("acceptInvitation()")

        if (!myDeviceId.isNullOrBlank() && intent != null) {
            if (InviteSdkManager.db == null) {
                return
            }
            if (!SecurityUtil.isInternetConnected(activity)) {
                return
            }
            if (InviteSdkManager.db!!.isDeviceUsedInvitationAlready()) {
                print("Exiting.. device already used.")
                return
            }
            print("All local flags are false, which means device is new one")


            // Resolves the dynamic link that opened the app; the callback gets null data when the
            // intent carries none.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener { pendingDynamicLinkData ->

                        val link = pendingDynamicLinkData?.link
                        print("acceptInvitation() link " + link)
                        if (link != null) {

                            // The parameter value is still encrypted; processInvitation decrypts
                            // it.
                            val referrerDeviceId = link.getQueryParameter(InviteSdkManager.INVITE_PARAM)
                            processInvitation(activity, referrerDeviceId)
                        }
                    }
                    .addOnFailureListener { e -> kotlin.io.print(e.message) }
        }
    }

    /**
     * Branch order matters: the disabled message wins over the ad-free one. With a count of 0 and
     * an existing short link, the result is "0 used your referrer link!".
     */
    fun getInviteText(): String {
        return when {
            !firebaseConfig!!.enableInvites -> "This feature is disabled."
            db!!.isFreeApp() -> "App is Ad-free now!"
            db!!.count() == 0 && shortLink.isNullOrBlank() -> "Get ad-free version freely."
            else -> "${db!!.count()} used your referrer link!"
        }
    }

    /**
     * Sets up identity first, because getDeviceId needs appId and the preferences. The config
     * falls back to defaults when nothing is cached.
     */
    fun init(context: Context) {
        if (!isInitialized) {
            packageName = context.applicationContext.packageName
            appId = packageName?.replace("\\.".toRegex(), "_")
            db = ControllerPreferences(context)
            myDeviceId = getDeviceId(context) //packageName + "@@" + ANDROID_ID
            shortLink = db?.getShortLink()
            print("init() finished.")

            // An empty cache means no config has arrived yet, so a default FirebaseConfig is used.
            if(db!!.getConfig().isBlank()){
                firebaseConfig = FirebaseConfig()
            }else{
                // Convert cached config from prefs
                firebaseConfig = Gson().fromJson(db!!.getConfig(),FirebaseConfig::class.java)
            }
            isInitialized = true
        }
    }

    /**
     * Requires a connection, and tries again to derive the device id in case init could not get
     * one.
     */
    fun invite(activity: Context) {
        if (!SecurityUtil.isInternetConnected(activity)) {
            val message = "Could not connect to the server ! Enable internet connection and try again."
            showError(activity, message)
            return
        }
        if (TextUtils.isEmpty(myDeviceId)) {
            myDeviceId = getDeviceId(activity)
            if (myDeviceId.isNullOrBlank()) {
                print("myDeviceId is null in invite()")
                showError(activity, "Device doesn't support invites.")
                return
            }
        }
        print("Creating Deeplink..")
        createInvite(activity)
    }

    fun isFreeApp(): Boolean {
        return db!!.isFreeApp()
    }

    /**
     * Shown only when this device has an id and the current config enables invites.
     */
    fun isInviteButtonVisible(): Boolean =
            !myDeviceId.isNullOrBlank() && firebaseConfig!!.enableInvites


    /**
     * The listener gets the current config at once. The database listener then delivers the remote
     * value and later changes.
     */
    fun registerFirebaseUpdates(listener: ConfigListener) {

        this.onConfigChangedListener = listener
        this.onConfigChangedListener?.let {
            it.onConfigChanged(InviteSdkManager.firebaseConfig!!)
        }

        val database = FirebaseDatabase.getInstance()
        val databaseReference = database.getReference()
        val configReference = databaseReference.child(PATH_CONFIG)
        configReference
                .addValueEventListener(InviteSdkManager.configListener)

        // This device's count is watched only while the app is not yet free. The listening flag
        // tells unregisterFirebaseUpdates whether to detach it.
        if (!myDeviceId.isNullOrBlank() && InviteSdkManager.db?.isFreeApp() == false) {
            print("invited already so start listening..")
            listening = true

            FirebaseDatabase.getInstance()
                    .getReference()
                    .child(PATH_SHARE)
                    .child(appId)
                    .child(PATH_SHARE_INVITES)
                    .child(getAndroidId()) // referrerCountReference
                    .addValueEventListener(InviteSdkManager.valueListener)
        }
    }

    /**
     * Requires init, since the preferences are dereferenced with !!.
     */
    fun saveToken(token : String?) {
        InviteSdkManager.db!!.saveNotificationToken(token)
    }

    /**
     * A dialog is shown only when both the title and message extras are non-empty.
     */
    fun showNotificationIfPossible(context : Activity , intent: Intent){
        val title = intent.getStringExtra(Constants.FIREBASE_TITLE)
        val message = intent.getStringExtra(Constants.FIREBASE_MESSAGE)
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            Utils.openDialog(context, title, message)
        }
    }
    /**
     * Receives local broadcasts sent with the FIREBASE_LOCAL_BROADCAST action until
     * unSubscribeForNotifications is called.
     */
    fun subscribeForNotifications(context: Context, broadcastReceiver: BroadcastReceiver){
        LocalBroadcastManager.getInstance(context).registerReceiver(
                broadcastReceiver,
                IntentFilter(Constants.FIREBASE_LOCAL_BROADCAST)
        )
    }
    fun unSubscribeForNotifications( context: Context, broadcastReceiver: BroadcastReceiver){
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Always detaches the config listener, but detaches the count listener only if
     * registerFirebaseUpdates attached it.
     */
    fun unregisterFirebaseUpdates() {
        this.onConfigChangedListener = null
        val database = FirebaseDatabase.getInstance()
        val databaseReference = database.getReference()
        val configReference = databaseReference.child(PATH_CONFIG)
        configReference
                .removeEventListener(InviteSdkManager.configListener)

        if (!listening) {
            return
        }
        print("stop listening..")
        FirebaseDatabase.getInstance()
                .getReference()
                .child(PATH_SHARE)
                .child(appId)
                .child(PATH_SHARE_INVITES)
                .child(getAndroidId()) // referrerCountReference
                .removeEventListener(InviteSdkManager.valueListener)

        // Cleared so a second unregister call skips the removal.
        listening = false

    }

    // Logging is disabled.
    internal fun print(message: String) {}

}
