/*
 * Adds parallax to ViewPager pages: while a page slides out to the left (position strictly between
 * -1 and 0), the child with the given id is pushed back to the right by a share of its width, so
 * it lags behind the page, and the page is scaled by a factor built from scaleOffset.
 */
package com.garneria.lib.core.home;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private int viewId;
    private int scaleOffset = 0;
    private float parallaxFactor = 0.4f;

    public ParallaxPageTransformer(int viewId) {
        this.viewId = viewId;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        View recyclerView = view.findViewById(viewId);
        if (view == null) {
            Log.w("ParallaxPager", "There is no view");
        }
        if (recyclerView != null &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB &&
                position > -1 && position < 0) {
            // Example: position -0.5, child width 1000 and factor 0.4 give a translation of +200
            // px.
            recyclerView.setTranslationX(-(position * recyclerView.getWidth() * parallaxFactor));
            // With scaleOffset 0 this works out to 1 for any nonzero width.
            final float scale = (view.getWidth() - scaleOffset) / (float) view.getWidth();
            if (position == 0) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            } else {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }
}
