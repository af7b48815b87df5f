package com.garneria.lib.core.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that pairs with a separate TextView. The TextView is hidden while the adapter has
 * items and shown when it has none.
 */
public class EmptyRecyclerView extends RecyclerView {

    // The View to show when the RecyclerView is empty.
    TextView emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // We will observe adapter changes in order to show/hide the emptyView.
    final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        // Only onChanged is overridden, so only whole-dataset notifications refresh the empty
        // view. Item-range inserts and removals do not.
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    // Method in which we show/hide the emptyView.
    void updateEmptyView() {
        if (emptyView != null) {
            // Since we have reference to the adapter with getAdapter(), we update
            // the visibility of the emptyView based on the number of items in the adapter; with
            // no adapter yet there are none.
            emptyView.setVisibility(getAdapter() != null && getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    // Overridden to move the observer from the previous adapter to the new one.
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // If there's an existing adapter, we should stop observing changes from it, and remove the observer.
        RecyclerView.Adapter oldAdapter = getAdapter();

        // One observer instance is shared across adapters. Detaching it from the old adapter first
        // keeps it from staying registered on an adapter that no longer backs this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }

        // Here we call super.setAdapter(adapter) so we can update the adapter stored in the Recycler View
        super.setAdapter(adapter);

        // If the new adapter is not null, it means we should start to observe changes in it so we can
        // update the visibility of the message when there are updates in the dataset.
        if (adapter != null) {
            // Registering does not refresh visibility by itself. That happens on the next
            // onChanged or setEmptyView.
            adapter.registerAdapterDataObserver(observer);
        }
    }

    /**
     * Applies visibility immediately for the current adapter.
     */
    public void setEmptyView(TextView v) {
        this.emptyView = v;
        updateEmptyView();
    }

    /**
     * Does nothing until an empty view has been set.
     */
    public void setEmptyViewText(String text) {
        if(this.emptyView != null) {
            this.emptyView.setText(text);
        }
    }
}
