/*
 * Lays out children left to right and wraps them into rows whenever the next child, margins
 * included, would pass the content width. onMeasure walks the children once, measuring each and
 * adding up row widths and heights to size the container. onLayout repeats the same wrapping
 * against the final width, filling the shared rows, rowHeights and rowStartX lists, then places
 * each child. Horizontal gravity shifts each row by a share of its leftover width, vertical
 * gravity shifts the whole block, and each child's own gravity aligns it inside its row.
 * setGravity stores the container gravity and asks for a new layout.
 */
package com.garneria.lib.core.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.garneria.lib.core.StyleableIds;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

    /**
     * Defaults to start/left plus top; setGravity keeps both a horizontal and a vertical part
     * present in this value.
     */
    private int gravity
            = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
               Gravity.START : Gravity.LEFT)
              | Gravity.TOP;
    /**
     * Built afresh on each onLayout pass; all three lists share an index, so entry n of each
     * describes row n.
     */
    private final List<List<View>> rows = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();
    private final List<Integer> rowStartX = new ArrayList<>();

    public FlowLayout(Context context,
                      AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context,
                      AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the container gravity from XML through the shared styleable ids; the array is
        // recycled in finally even if reading throws.
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.styleableAttrs, defStyleAttr, 0);
        try {
            int gravity = a.getInt(StyleableIds.gravityIndex, -1);
            // Both -1 (attribute absent) and 0 are ignored, so the field keeps its start/top
            // default.
            if(gravity > 0)
                setGravity(gravity);
        } finally {
            a.recycle();
        }
    }

    private static boolean supportsRelativeGravity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Children added without layout params get MATCH_PARENT in both directions, so each one fills
     * the content width and takes a row of its own.
     */
    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(
                FlowLayoutParams.MATCH_PARENT,
                FlowLayoutParams.MATCH_PARENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    /**
     * Only FlowLayoutParams pass this check, so the casts to FlowLayoutParams in onMeasure and
     * onLayout hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof FlowLayoutParams;
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The lists are cleared first because they are fields that would otherwise keep rows from
        // the previous layout pass.
        rows.clear();
        rowHeights.clear();
        rowStartX.clear();

        // Row breaking here tests against the content width, padding excluded, as onMeasure does.
        int myWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int myHeight = getHeight();
        int linePadding = getPaddingTop();
        int rowWidth = 0;
        int rowHeight = 0;
        List<View> row = new ArrayList<>();

        // 水平方向の Gravity (START, CENTER_HORIZONTAL, END のみ、端が空く場合の寄せ方)
        final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Gravity.START and Gravity.END carry a relative flag outside HORIZONTAL_GRAVITY_MASK, so
        // after masking they reach the default and RIGHT cases.
        final float gravityFactor;
        switch(horizontalGravity) {
        case Gravity.CENTER_HORIZONTAL:
            gravityFactor = 0.5f;
            break;
        case Gravity.RIGHT:
            gravityFactor = 1f;
            break;
        default:
            gravityFactor = 0f;
        }

        // First pass: group visible children into rows. No child is placed in this loop.
        for(int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }
            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams(); // checkLayoutParamsがインターセプトしているので
            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
            // A first child wider than the content width closes an empty row of height 0 before
            // starting its own row.
            if(rowWidth + childWidth > myWidth) {
                rowHeights.add(rowHeight);
                rows.add(row);
                // 左端からの開始位置
                rowStartX.add((int) ((myWidth - rowWidth) * gravityFactor) + getPaddingLeft());
                // Example: content width 300, a finished row 200 wide, centred: start x = (300 -
                // 200) * 0.5 + paddingLeft = 50 + paddingLeft.
                linePadding += rowHeight;
                row = new ArrayList<>();
                rowHeight = 0;
                rowWidth = 0;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            row.add(child);
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children this adds one empty row of height 0.
        rowHeights.add(rowHeight);
        rows.add(row);
        // 左端からの開始位置
        rowStartX.add((int) ((myWidth - rowWidth) * gravityFactor) + getPaddingLeft());
        linePadding += rowHeight;

        // 垂直方向の Gravity (TOP, CENTER_VERTICAL, BOTTOM のみ、端が空く場合の寄せ方)
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // linePadding now holds paddingTop plus every row height. Example: height 500, paddingTop
        // 10, paddingBottom 10, rows summing to 200: centred offset = (500 - 10 - 210) / 2 = 140.
        final int offsetY;
        switch(verticalGravity) {
        case Gravity.CENTER_VERTICAL:
            offsetY = (myHeight - getPaddingBottom() - linePadding) / 2;
            break;
        case Gravity.BOTTOM:
            offsetY = (myHeight - getPaddingBottom() - linePadding);
            break;
        default:
            offsetY = 0;
        }

        final int rowsCount = rows.size();
        // Second pass: tmpLinePadding is the top of the current row and tmpRowPadding the left
        // edge of the next child.
        int tmpLinePadding = getPaddingTop();

        for(int rCnt = 0; rCnt < rowsCount; rCnt++) {
            rowHeight = rowHeights.get(rCnt);
            row = rows.get(rCnt);
            int tmpRowPadding = rowStartX.get(rCnt);
            final int columnsCount = row.size();

            for(int cCnt = 0; cCnt < columnsCount; cCnt++) {
                View child = row.get(cCnt);
                if(child.getVisibility() == GONE) {
                    continue;
                }
                final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams(); // checkLayoutParamsがインターセプトしているので
                // Children with MATCH_PARENT height are measured again here, now that the row
                // height is known, so they fill their row minus margins.
                if(lp.height == FlowLayoutParams.MATCH_PARENT) {
                    int w;
                    int wMode;

                    if(lp.width == FlowLayoutParams.MATCH_PARENT) {
                        // 横幅を埋める
                        w = myWidth - lp.leftMargin - lp.rightMargin;
                        wMode = MeasureSpec.EXACTLY;
                    } else if(lp.width < 0) {
                        // wrap_content
                        w = myWidth;
                        wMode = MeasureSpec.AT_MOST;
                    } else {
                        // 固定値
                        w = lp.width;
                        wMode = MeasureSpec.EXACTLY;
                    }
                    child.measure(
                            MeasureSpec.makeMeasureSpec(w, wMode),
                            MeasureSpec.makeMeasureSpec(rowHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                }
                // For other children the size measured in onMeasure is reused unchanged.
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int offsetChild = 0;

                int childGravity = lp.gravity;
                // Only the exact values CENTER_VERTICAL, CENTER and BOTTOM move a child down; any
                // other value, including the default -1, leaves it at the top of its row.
                if(Gravity.isVertical(childGravity)) {
                    if(childGravity == Gravity.CENTER_VERTICAL ||
                        childGravity == Gravity.CENTER) {
                        // Example: row 40 high, child 20 high with no margins: (40 - 20 - 0) / 2 =
                        // 10 pixels down.
                        offsetChild = (rowHeight - h - lp.topMargin - lp.bottomMargin) / 2;
                    } else if(childGravity == Gravity.BOTTOM) {
                        offsetChild = rowHeight - h - lp.topMargin - lp.bottomMargin;
                    }
                }
                // Right and bottom edges come from the measured size, so a child is never
                // stretched to fill its row here.
                child.layout(tmpRowPadding + lp.leftMargin,
                        tmpLinePadding + lp.topMargin + offsetChild + offsetY,
                        tmpRowPadding + w + lp.leftMargin,
                        h + tmpLinePadding + lp.topMargin + offsetChild + offsetY);
                tmpRowPadding += w + lp.leftMargin + lp.rightMargin;
            }
            // Rows stack directly below one another, each as tall as its tallest child including
            // margins.
            tmpLinePadding += rowHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a provisional size; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 子Viewのサイズ指定のためのワークエリア
        int paddingHorizontal = getPaddingLeft()
                                + getPaddingRight();
        // Row breaking uses the content width, padding excluded, the same limit onLayout uses.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - (paddingHorizontal);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int childCount = this.getChildCount();
        int lineHeight = 0;
        int lineWidth = 0;

        // 最終的のこのクラスの大きさ
        int flowWidth = 0;
        // Vertical padding is counted from the start, while horizontal padding is added only after
        // the widest row is found.
        int flowHeight = getPaddingTop()
                         + getPaddingBottom();

        for(int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            // The last child closes the final row, so a GONE last child must still add the pending
            // row before being skipped.
            final boolean lastChild = i == childCount - 1;
            if(child.getVisibility() == GONE) {
                if(lastChild) {
                    flowWidth = Math.max(flowWidth, lineWidth);
                    flowHeight += lineHeight;
                }
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, flowHeight);

            final MarginLayoutParams lp = (FlowLayoutParams) child.getLayoutParams(); // checkLayoutParamsがインターセプトしているので
            // 行を折り返すか否かの判定のための子Viewのサイズ
            int scw;
            int sch;
            int childWidthMode;
            int childHeightMode;

            // 水平方向のサイズ指定の計算
            if(lp.width == FlowLayoutParams.MATCH_PARENT) {
                // 親の大きさになる
                scw = widthSize - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if(lp.width < 0) {
                // wrap_content
                scw = widthSize;
                childWidthMode = MeasureSpec.AT_MOST;
            } else {
                // 固定値
                scw = lp.width;
                childWidthMode = MeasureSpec.EXACTLY;
            }

            // 垂直方向のサイズ指定の計算
            if(lp.height >= 0) {
                // 固定値
                sch = lp.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else if(heightMode == MeasureSpec.UNSPECIFIED) {
                // 親の高さが未指定なので、0に解決
                sch = 0;
                childHeightMode = MeasureSpec.UNSPECIFIED;
            } else {
                // 親の高さまで
                sch = heightSize;
                childHeightMode = MeasureSpec.AT_MOST;
            }
            // This measure uses the child's own width and height params against the content width
            // and parent height; its result decides the row break below.
            child.measure(
                    MeasureSpec.makeMeasureSpec(scw, childWidthMode),
                    MeasureSpec.makeMeasureSpec(sch, childHeightMode));

            final int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A child fits while the row width stays within the content width; an exact fit stays
            // on the current row.
            if(lineWidth + cw <= widthSize) {
                // 行に入る
                lineWidth += cw;
                lineHeight = Math.max(lineHeight, ch);
            } else {
                // 行からはみ出すので折り返し
                flowWidth = Math.max(flowWidth, lineWidth);
                // Wrapping adds the finished row's height and starts the new row with this child
                // alone.
                flowHeight += lineHeight;
                lineWidth = cw;
                lineHeight = ch;
            }

            if(lastChild) {
                flowWidth = Math.max(flowWidth, lineWidth);
                flowHeight += lineHeight;
            }
        }
        // Example: rows 120 and 180 wide with 8 padding on each side: flowWidth = 180 + 16 = 196.
        flowWidth = flowWidth + (getPaddingLeft() + getPaddingRight());
        // EXACTLY takes the spec's size, padding included; AT_MOST clamps the content size to it.
        int width = resolveSize(flowWidth, widthMeasureSpec);
        // With EXACTLY the spec size is taken as it is; with AT_MOST the content size is capped at
        // it; with UNSPECIFIED the content size is used.
        int height = resolveSize(flowHeight, heightMeasureSpec);

        setMeasuredDimension(
                width,
                height
        );
    }

    /**
     * {@link android.view.Gravity}の値を設定します。
     * 横方向は、{@link android.view.Gravity#START}、{@link android.view.Gravity#CENTER_HORIZONTAL}、{@link android.view.Gravity#END}のみ
     * 縦方向は、{@link android.view.Gravity#TOP}、{@link android.view.Gravity#CENTER_VERTICAL}、{@link android.view.Gravity#BOTTOM}、{@link android.view.Gravity#CENTER}のみ
     * が有効です。
     *
     * @param gravity {@link android.view.Gravity}の値
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int gravity) {
        if(this.gravity != gravity) {
            // A value with no horizontal bits gets start (or left on older platforms); one with no
            // vertical bits gets top, so both parts are always present.
            if((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= supportsRelativeGravity()
                        ? Gravity.START : Gravity.LEFT;
            }

            if((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            // The value is stored as given plus these defaults; onLayout masks it and recognises
            // only centre, right/end and, by default, left/start horizontally.
            this.gravity = gravity;

            // requestLayout runs only when the value changed, since an equal value returns without
            // doing anything.
            requestLayout();
        }
    }

    /**
     * Margin layout params plus a per-child gravity used to align the child vertically inside its
     * row.
     */
    public static class FlowLayoutParams extends MarginLayoutParams {
        /**
         * Gravity for the view associated with these LayoutParams.
         *
         * @see android.view.Gravity
         */
        public int gravity = -1;

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // The child's layout gravity comes from the shared styleable ids; -1 means none, which
            // keeps the child at the top of its row.
            final TypedArray a
                    = c.obtainStyledAttributes(attrs, StyleableIds.styleableCategory);
            try {
                this.gravity = a.getInt(
                        StyleableIds.layoutGravityIndex,
                        -1);
            } finally {
                a.recycle();
            }
        }

        /**
         * Created with no gravity, so gravity stays -1.
         */
        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Margins are copied only when the source is a MarginLayoutParams, as the superclass
         * constructor handles it; gravity stays -1 either way.
         */
        public FlowLayoutParams(LayoutParams source) {
            super(source);
        }
    }
}
