/*
 * Draws a divider drawable beneath each visible child of a RecyclerView. It spans the parent's
 * width inside its padding and is indented from the left by leftOffset. No item offsets are added,
 * so the divider paints over whatever lies below each child. setDivider and setLeftOffset take
 * effect on the next draw.
 */
package com.garneria.lib.core.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int leftOffset;

    public DividerDecoration(Context context, Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's bottom edge plus its bottom margin. For example,
            // bottom 200, margin 0 and intrinsic height 2 give bounds from 200 to 202.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            // leftOffset moves only the left edge; the right edge stays at the parent's inner
            // right side.
            divider.setBounds(left + leftOffset, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }
}
