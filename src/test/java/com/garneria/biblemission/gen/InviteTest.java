/*
 * Robolectric tests of the invite-link flow, where several simulated devices share one Firebase
 * database kept in a per-test temporary folder. Each test first writes the remote config with
 * writeConfig. startApp then restarts the app process as a given ANDROID_ID: it swaps in that
 * device's saved invite preferences, resets the SDK's and the database client's statics, and opens
 * Homescreen from the launcher or from a link. shareInvite drives the invite menu and dialog to
 * read the shared link back, and value reads database paths as an outside client, so the checks
 * cover both what the app shows and what it wrote. The devices map and the device field are
 * updated only inside startApp, in call order.
 */
package com.garneria.biblemission.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;

import com.garneria.lib.core.R;
import com.garneria.lib.linkshare.invites.InviteSdkManager;
import com.garneria.lib.linkshare.invites.SecurityUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Value of the firebase.database.dir property before the test; restoreDatabase puts it back.
     */
    private String databaseDir;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The invite preferences of each device's app while another device runs; device runs now. */
    private final Map<String, Map<String, ?>> devices = new HashMap<>();
    /**
     * ANDROID_ID whose preferences are currently live in sharesdk_prefs. When it is null, the next
     * startApp discards those preferences instead of saving them.
     */
    private String device;

    @Before
    public void useOwnDatabase() {
        // Points the property at this test's own TemporaryFolder, which the rule deletes after the
        // test.
        databaseDir = System.getProperty("firebase.database.dir");
        System.setProperty("firebase.database.dir", folder.getRoot().getPath());
    }

    @After
    public void restoreDatabase() {
        System.setProperty("firebase.database.dir", databaseDir);
    }

    @Test
    public void inviteLinkCreditsTheReferrerOnceAndMakesItAdFree() throws Exception {
        // Invites are on, and one credited install is enough for ad-free.
        writeConfig(true, 1);
        Activity home = startApp("device-a", null);
        assertTrue(inviteEntryShown(home));
        // The dialog opens with the invite texts, and its share button yields the link.
        String link = shareInvite(home);
        assertEquals(Arrays.asList("Invite your friends", "Invite your friends to Geneva Bible",
                "When 1 friends install the app from your link, the app becomes ad-free for you.", "Share invite link"),
                AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(link.startsWith("https://invite-links.example/"));
        // The same device shares an identical link a second time.
        assertEquals(link, shareInvite(home));
        assertEquals("0 used your referrer link!", InviteSdkManager.INSTANCE.getInviteText());

        // device-b opens device-a's link. It is accepted, device-b gets a pool entry, and
        // device-a's count becomes 1.
        startApp("device-b", link);
        assertEquals("You Accepted Invitation !!", ShadowToast.getTextOfLatestToast());
        assertNotNull(value("/shares/com_garneria_biblemission_gen/pool/device-b"));
        assertEquals(1L, value("/shares/com_garneria_biblemission_gen/invites/device-a"));
        // The link is opened again, first with device-b's preferences kept and then with them
        // wiped. The count stays at 1, so one device credits a referrer at most once even when
        // only the database still records it.
        startApp("device-b", link);
        device = null; // device-b reinstalls the app: its invite preferences are gone
        startApp("device-b", link);
        assertEquals(1L, value("/shares/com_garneria_biblemission_gen/invites/device-a"));

        // On restart, device-a reads a count of 1, which meets minCountForAdFree of 1.
        startApp("device-a", null);
        assertEquals("App is Ad-free now!", InviteSdkManager.INSTANCE.getInviteText());
        assertTrue(InviteSdkManager.INSTANCE.isFreeApp());
    }

    @Test
    public void ownForeignAndForgedLinksCreditNobody() throws Exception {
        writeConfig(true, 1);
        // device-a opening its own link is refused with a toast.
        String own = shareInvite(startApp("device-a", null));
        startApp("device-a", own);
        assertEquals("You cannot invite yourself.", ShadowToast.getTextOfLatestToast());
        // One payload is encrypted with the app's SecurityUtil but names another package; the
        // other is not encrypted at all. Neither is credited, and together with the self-invite,
        // no write lands under /shares.
        startApp("device-b", link(SecurityUtil.INSTANCE.encrypt("org_other_app@@device-a")));
        startApp("device-b", link("forged"));
        assertNull(value("/shares"));
    }

    @Test
    public void referrerAppFollowsItsCountAndTheCachedConfig() throws Exception {
        // Two installs are needed here, so counts of 0, 1 and 2 give three different texts.
        writeConfig(true, 2);
        startApp("device-a", null);
        assertEquals("Get ad-free version freely.", InviteSdkManager.INSTANCE.getInviteText());
        DatabaseReference count = FirebaseDatabase.getInstance().getReference("/shares/com_garneria_biblemission_gen/invites/device-a");
        // The count is written from outside the app, and the running SDK's text follows it without
        // a restart.
        count.setValue(1);
        AppHost.settle();
        assertEquals("1 used your referrer link!", InviteSdkManager.INSTANCE.getInviteText());
        count.setValue(2);
        AppHost.settle();
        assertEquals("App is Ad-free now!", InviteSdkManager.INSTANCE.getInviteText());

        // The remote config is deleted, yet a fresh start still shows the invite entry from the
        // config cached on the device. Writing invites off afterwards hides the entry on the
        // screen already open.
        FirebaseDatabase.getInstance().getReference("/bible_apps_config").setValue(null);
        Activity home = startApp("device-a", null);
        assertTrue(inviteEntryShown(home));
        writeConfig(false, 2);
        assertFalse(inviteEntryShown(home));
        assertEquals("This feature is disabled.", InviteSdkManager.INSTANCE.getInviteText());
    }

    /** A short link to the store link with this bible_inviteby value. */
    private String link(String referrer) {
        // The store URL format takes the package name and the referrer. The result is wrapped in a
        // short dynamic link on the test domain, the same form that shareInvite returns.
        Uri store = Uri.parse(app.getString(R.string.store_url_format, app.getPackageName(), referrer));
        return FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(store).setDynamicLinkDomain("invite-links.example")
                .buildShortDynamicLink().getResult().getShortLink().toString();
    }

    /**
     * Replaces the whole config node, so any key not passed here is removed. It settles afterwards
     * so the app has seen the change before the caller asserts.
     */
    private static void writeConfig(boolean enableInvites, int minCountForAdFree) {
        Map<String, Object> config = new HashMap<>();
        config.put("enableInvites", enableInvites);
        config.put("minCountForAdFree", minCountForAdFree);
        FirebaseDatabase.getInstance().getReference("/bible_apps_config").setValue(config);
        AppHost.settle();
    }

    /** The value at a path of the database, as another client reads it. */
    private static Object value(String path) {
        // A one-element array is used because the anonymous listener can capture only effectively
        // final locals. It stays null if the path holds no data or the read is cancelled.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHost.settle();
        return value[0];
    }

    private static boolean inviteEntryShown(Activity home) {
        // Reads the visibility of the invite item in the toolbar menu.
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_invite).isVisible();
    }

    /** Taps the invite entry and the dialog's share button; returns the link of the shared text. */
    private static String shareInvite(Activity home) {
        shadowOf(home).clickMenuItem(R.id.action_invite);
        AppHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
        AppHost.settle();
        // The share button starts a chooser whose wrapped EXTRA_INTENT carries the shared text.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Read the Bible every day with Geneva Bible: "));
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /**
     * The app's process starts on the device with this ANDROID_ID (the SDK and the database
     * client start over, each device keeps its own invite preferences) and opens Homescreen, from
     * the launcher or from a link.
     */
    private Activity startApp(String androidId, String link) throws Exception {
        // Clearing these statics makes InviteSdkManager start over as in a new process.
        for (String name : new String[] {"isInitialized", "listening"}) {
            setStatic(InviteSdkManager.class, name, false);
        }
        // Nulling the instance makes the next FirebaseDatabase.getInstance build a new client.
        setStatic(FirebaseDatabase.class, "instance", null);
        SharedPreferences prefs = app.getSharedPreferences("sharesdk_prefs", 0);
        // Saves a copy of the outgoing device's preferences before they are cleared. When device
        // is null this step is skipped, so they are lost as on a reinstall.
        if (device != null) {
            devices.put(device, new HashMap<>(prefs.getAll()));
        }
        SharedPreferences.Editor editor = prefs.edit().clear();
        // Restores the target device's snapshot, or nothing for a device seen for the first time.
        // Values go back by type; anything that is neither an Integer nor a Boolean is cast to
        // String.
        for (Map.Entry<String, ?> entry : devices.getOrDefault(androidId, new HashMap<>()).entrySet()) {
            if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else {
                editor.putString(entry.getKey(), (String) entry.getValue());
            }
        }
        // commit writes synchronously, so the preferences are in place before the app starts
        // below.
        editor.commit();
        device = androidId;
        // This ANDROID_ID is the device key seen in database paths such as invites/device-a.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("intro_seen", true).commit();
        // Re-runs Application.onCreate, the part of a process start that launching an activity
        // again does not repeat.
        app.onCreate();
        if (link == null) {
            return AppHost.launch();
        }
        // For a link start, the VIEW intent is limited to this package, resolved to the activity
        // that handles it, and started explicitly by that class name.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        return AppHost.follow(AppHost.start(view.setClassName(app, target.activityInfo.name)));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Works for static fields only, because set is given a null target.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
