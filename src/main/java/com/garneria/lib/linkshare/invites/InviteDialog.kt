/*
 * Shows the invite prompt as a DialogFragment built from an inflated layout. When its view is
 * created it initializes InviteSdkManager, wires the share button to start an invite, and fills
 * the subtitle with the app name and the description with the config's invite count threshold.
 * showInviteDialog removes any dialog already shown under the same tag before showing a new one.
 */
package com.garneria.lib.linkshare.invites

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.garneria.lib.linkshare.R

class InviteDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.InviteDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.invite_dialog, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the button and text setup; the description below needs firebaseConfig to be
        // non-null or it throws.
        InviteSdkManager.init(activity!!)

        this.view.findViewById<TextView>(R.id.share_button).setOnClickListener {
            InviteSdkManager.invite(activity!!)
        }
        this.view.findViewById<TextView>(R.id.subtitle).text =
            getString(R.string.app_name_format, Utils.getApplicationName(activity))

        this.view.findViewById<TextView>(R.id.desc).text =
            getString(R.string.invite_dialog_desc, InviteSdkManager.firebaseConfig!!.minCountForAdFree)
    }

    companion object {
        fun showInviteDialog(activity: Activity) {
            val fragmentManager = activity.fragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val prev = fragmentManager.findFragmentByTag("invite_dialog")
            if (prev != null) {
                fragmentTransaction.remove(prev)
            }
            // Adding to the back stack lets Back dismiss the dialog by popping this transaction.
            fragmentTransaction.addToBackStack(null)

            val dialogFragment = InviteDialog()
            dialogFragment.show(fragmentTransaction, "invite_dialog")
        }
    }
}
