/*
 * Base for the book, chapter and verse pages: gets the BibleNavigator from the parent fragment on
 * attach and requires each page to implement OnPageChangeRefresh.
 */
package com.garneria.lib.core.bookselect.fragments;

import android.content.Context;

import com.garneria.lib.core.common.fragments.AutoScrollFragment;
import com.garneria.lib.core.navigation.BibleNavigator;

public abstract class CommonFragment extends AutoScrollFragment {

    protected BibleNavigator mcallbacks;

    public abstract void OnPageChangeRefresh();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement BibleNavigator, or this cast throws
        // ClassCastException.
        mcallbacks = (BibleNavigator) getParentFragment();
    }
}
