/*
 * A TextView that runs its private applyShadow step once, when built from XML attributes.
 */
package com.garneria.lib.core.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShadowTextView extends TextView {
    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyShadow();
    }

    private void applyShadow() {
    }
}
