/*
 * Shows the app's preference screen in an action-bar activity and reacts to two of its
 * preferences. The activity applies a theme and a toolbar colour, then places a SettingsFragment
 * in the content area. The fragment loads the preference XML, opens a formatted privacy-policy URL
 * when the "privacy" entry is tapped, and listens on the default SharedPreferences so that a
 * change to "dailyreminder" reaches ReminderScheduler. The listener is registered in the
 * fragment's onCreate and removed in onDestroyView.
 */
package com.garneria.lib.core.common.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.garneria.lib.core.R;
import com.garneria.lib.core.reminder.ReminderScheduler;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.SettingsTheme);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.primary)));
        }
        // Using replace rather than add swaps out whatever fragment already sits in
        // android.R.id.content, so only one SettingsFragment is shown.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow behaves like the back button and closes this screen; every other
        // item goes to the superclass.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

        private boolean openPrivacyPolicy(Preference preference) {
            String policyUrlPattern = getString(R.string.privacy_policy_url);
            String policyParam = getString(R.string.privacy_policy_param);
            // privacy_policy_url is a format pattern; privacy_policy_param fills its placeholder
            // before the result is parsed as a URI.
            String policyUrl = String.format(policyUrlPattern, policyParam);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)));
            // Returning true marks the click as handled.
            return true;
        }

        public void enableDailyReminder() {
            // Passes true to the scheduler for the activity hosting this fragment.
            ReminderScheduler.getInstance(getActivity()).scheduleReminder(true);
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With readAgain false, the XML defaults are written only if defaults have never been
            // set, so values the user has already chosen are kept.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);

            addPreferencesFromResource(R.xml.preferences);

            // The preference XML must declare a preference keyed "privacy", because findPreference
            // returns null otherwise and setting the listener would fail.
            Preference pref = findPreference("privacy");
            pref.setOnPreferenceClickListener(this::openPrivacyPolicy);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container,
                    savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .unregisterOnSharedPreferenceChangeListener(this);
        }
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            // Any change to this key, whatever value it now holds, calls enableDailyReminder; all
            // other keys are ignored.
            if (key.equals("dailyreminder")) {
                enableDailyReminder();
            }
        }
    }

}
