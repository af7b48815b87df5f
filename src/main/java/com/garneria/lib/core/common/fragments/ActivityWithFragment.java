/*
 * Hosts a single fragment chosen by the FragmentDestination passed as the "Type" extra, which also
 * supplies the toolbar title.
 */
package com.garneria.lib.core.common.fragments;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garneria.lib.core.R;
import com.garneria.lib.core.common.activities.BaseActivity;
import com.garneria.lib.core.util.dialog.Analytics;

public class ActivityWithFragment extends BaseActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    Analytics.FragmentDestination fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        // The extra is required: if it is missing, the title call below fails before the try block
        // is reached.
        this.fragmentType = (Analytics.FragmentDestination) this.getIntent().getSerializableExtra("Type");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(fragmentType.getTitleRes());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        try {
            this.fragmentManager = getSupportFragmentManager();
            // Tagged by class name, so after a recreation the fragment the manager has already
            // restored is reused instead of a second one being built.
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentType.getFragmentClass().getName());
            if (fragment == null)
                fragment = this.fragmentType.getFragmentClass().newInstance();
            this.transaction = this.fragmentManager.beginTransaction();
            this.transaction.replace(R.id.fragment_container, fragment, fragmentType.getFragmentClass().getName());
            this.transaction.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
