/*
 * Scrolls a subclass's view downward in small timed steps and, at the bottom, asks the Homescreen
 * activity to move to the next chapter. startAutoScroll reads from default preferences whether
 * scrolling is on and how far each step goes. stopAutoScroll cancels every pending step, and
 * onStop calls it, so scrolling ends when the fragment stops.
 */
package com.garneria.lib.core.common.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.home.Homescreen;

public abstract class AutoScrollFragment extends Fragment {

    public static String AUTO_SCROLL_FLAG = "scroll_flag";
    public static String AUTO_SCROLL_SPEED = "scroll_speed";
    private Handler mHandler;
    private boolean mAutoScroll;
    private static String LIST_STATE_KEY = "recyclerState";

    /**
     * RecyclerView gets an animated scroll, NestedScrollView jumps to a new absolute offset, and
     * any other view type is ignored.
     */
    private void smoothScroll(int deltaX, int deltaY) {
        View view = getScrollingView();
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).smoothScrollBy(0, ((RecyclerView) view).getScrollY() + deltaY);
        } else if (view instanceof NestedScrollView) {
            ((NestedScrollView) view).setScrollY(((NestedScrollView) view).getScrollY() + deltaY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutoScroll();
    }

    public abstract View getScrollingView();


    public void scrollNestedViewTo(int scrollY) {
        View view = getScrollingView();
        if (view instanceof NestedScrollView) {
            NestedScrollView nestedScrollView = (NestedScrollView) view;
            // Only NestedScrollView is handled, and the offset is applied 300 ms after the call.
            nestedScrollView.postDelayed(() -> {
                nestedScrollView.setScrollY(scrollY);
            }, 300);
        }
    }

    public void startAutoScroll() {
        // Cancels any running loop first, so at most one timer chain is active.
        stopAutoScroll();
        mAutoScroll = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean(AUTO_SCROLL_FLAG, true);
        if (mAutoScroll) {
            // Defaults to 2 pixels per step; at one step every 75 ms, that is about 27 pixels per
            // second.
            final int speed = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getInt(AUTO_SCROLL_SPEED, 2);
            // Bound to the calling thread's looper, so this must be called on a thread that has
            // one, normally the main thread.
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = getScrollingView();
                    // A null view ends the loop, because nothing is rescheduled.
                    if (view != null) {
                        if (view.canScrollVertically(1)) {
                            smoothScroll(0, speed);
                            mHandler.postDelayed(this, 75);
                        } else {
                            stopAutoScroll();
                            if (getActivity() != null) {
                                ((Homescreen) getActivity()).onNextChapter();
                            }
                        }
                    }
                }
            }, 300);
        }
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


}
