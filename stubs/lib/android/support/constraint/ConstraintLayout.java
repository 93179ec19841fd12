// Stands in for android.support.constraint.ConstraintLayout of the ConstraintLayout library: places
// each child by its constraints to the parent or to sibling ids. Own code covering the constraint
// kinds this project's layouts use (app namespace attributes):
//   layout_constraint{Left,Right,Start,End}_to{Left,Right,Start,End}Of,
//   layout_constraint{Top,Bottom}_to{Top,Bottom}Of        (a sibling @id or "parent"),
//   layout_constraintHorizontal_bias, layout_constraintVertical_bias,
//   layout_constraintDimensionRatio ("1.78", "16:9", "H,16:9", "W,16:9"),
// with sizes fixed, wrap_content, match_parent or 0dp (match constraint: the span between the two
// anchors, or from the dimension ratio). Start/end are taken as left/right. Chains, guidelines,
// barriers and baselines are not supported.
package android.support.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---- measure: solve the horizontal axis, then the vertical one

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        SparseArray<View> byId = new SparseArray<>();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getId() != NO_ID) {
                byId.put(child.getId(), child);
            }
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : -1;
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : -1;

        if (width < 0) {
            int extent = solve(true, -1, widthMeasureSpec, heightMeasureSpec, byId);
            width = limit(extent + padH, widthMeasureSpec);
        }
        solve(true, width - padH, widthMeasureSpec, heightMeasureSpec, byId);
        if (height < 0) {
            int extent = solve(false, -1, widthMeasureSpec, heightMeasureSpec, byId);
            height = limit(extent + padV, heightMeasureSpec);
        }
        solve(false, height - padV, widthMeasureSpec, heightMeasureSpec, byId);
        if (hasWidthFromRatio()) {
            // Widths set by a ratio from the height are known only now.
            solve(true, width - padH, widthMeasureSpec, heightMeasureSpec, byId);
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A GONE child is left unmeasured here, and the solver gives it size 0 but still adds
            // its margins to its position. The library instead treats a gone widget's margins as
            // zero when resolving it to a point.
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.resolvedWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, lp.resolvedHeight), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), Math.max(height, getSuggestedMinimumHeight()));
    }

    private boolean hasWidthFromRatio() {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            if (lp.width == LayoutParams.MATCH_CONSTRAINT && lp.ratio() > 0 && lp.ratioSetsWidth()) {
                return true;
            }
        }
        return false;
    }

    private static int limit(int size, int spec) {
        return MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST ? Math.min(size, MeasureSpec.getSize(spec)) : size;
    }

    /**
     * Places every child along one axis inside a parent content size (or -1 when the parent wraps
     * its content and its size is not known yet). Returns the extent the children need.
     */
    private int solve(boolean horizontal, int parentSize, int widthSpec, int heightSpec, SparseArray<View> byId) {
        int count = getChildCount();
        boolean[] done = new boolean[count];
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (horizontal) {
                lp.resolvedWidth = child.getVisibility() == GONE ? 0 : -1;
            } else {
                lp.resolvedHeight = child.getVisibility() == GONE ? 0 : -1;
            }
        }
        int remaining = count;
        boolean progress = true;
        while (remaining > 0 && progress) {
            progress = false;
            for (int i = 0; i < count; i++) {
                if (!done[i] && place(getChildAt(i), horizontal, parentSize, widthSpec, heightSpec, byId, false)) {
                    done[i] = true;
                    remaining--;
                    progress = true;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            if (!done[i]) {
                // An anchor that cannot be resolved (unknown id, or a cycle): keep the child at the start.
                place(getChildAt(i), horizontal, parentSize, widthSpec, heightSpec, byId, true);
            }
        }
        int extent = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int end = horizontal ? lp.resolvedLeft + lp.resolvedWidth + lp.rightMargin
                    : lp.resolvedTop + lp.resolvedHeight + lp.bottomMargin;
            extent = Math.max(extent, end);
        }
        return extent;
    }

    /** Resolves one child on one axis; false while an anchor it needs is still unresolved. */
    private boolean place(View child, boolean horizontal, int parentSize, int widthSpec, int heightSpec,
                          SparseArray<View> byId, boolean force) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int startTarget = horizontal ? (lp.leftToLeft != LayoutParams.UNSET ? lp.leftToLeft : lp.leftToRight)
                : (lp.topToTop != LayoutParams.UNSET ? lp.topToTop : lp.topToBottom);
        boolean startToStart = horizontal ? lp.leftToLeft != LayoutParams.UNSET : lp.topToTop != LayoutParams.UNSET;
        int endTarget = horizontal ? (lp.rightToRight != LayoutParams.UNSET ? lp.rightToRight : lp.rightToLeft)
                : (lp.bottomToBottom != LayoutParams.UNSET ? lp.bottomToBottom : lp.bottomToTop);
        boolean endToEnd = horizontal ? lp.rightToRight != LayoutParams.UNSET : lp.bottomToBottom != LayoutParams.UNSET;
        int startMargin = horizontal ? lp.leftMargin : lp.topMargin;
        int endMargin = horizontal ? lp.rightMargin : lp.bottomMargin;
        int padStart = horizontal ? getPaddingLeft() : getPaddingTop();

        Integer startAnchor = startTarget == LayoutParams.UNSET ? null
                : anchor(startTarget, startToStart, horizontal, parentSize, padStart, byId);
        Integer endAnchor = endTarget == LayoutParams.UNSET ? null
                : anchor(endTarget, !endToEnd, horizontal, parentSize, padStart, byId);
        boolean startPending = startTarget != LayoutParams.UNSET && startAnchor == null;
        boolean endPending = endTarget != LayoutParams.UNSET && endAnchor == null
                && !(endTarget == LayoutParams.PARENT_ID && parentSize < 0);
        if (!force && (startPending || endPending)) {
            return false;
        }
        int size = size(child, lp, horizontal, parentSize, startAnchor, endAnchor, widthSpec, heightSpec);
        int pos;
        if (startAnchor != null && endAnchor != null) {
            int from = startAnchor + startMargin;
            int to = endAnchor - endMargin;
            float bias = horizontal ? lp.horizontalBias : lp.verticalBias;
            pos = from + Math.round((to - from - size) * bias);
        } else if (startAnchor != null) {
            pos = startAnchor + startMargin;
        } else if (endAnchor != null) {
            pos = endAnchor - endMargin - size;
        } else {
            pos = padStart + startMargin;
        }
        if (horizontal) {
            lp.resolvedLeft = pos;
            lp.resolvedWidth = size;
        } else {
            lp.resolvedTop = pos;
            lp.resolvedHeight = size;
        }
        return true;
    }

    /** Position of an anchor edge (start edge of the target when toStart), or null if unknown yet. */
    private Integer anchor(int target, boolean toStart, boolean horizontal, int parentSize, int padStart,
                           SparseArray<View> byId) {
        if (target == LayoutParams.PARENT_ID) {
            if (toStart) {
                return padStart;
            }
            return parentSize < 0 ? null : padStart + parentSize;
        }
        View view = byId.get(target);
        if (view == null) {
            return null;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int start = horizontal ? lp.resolvedLeft : lp.resolvedTop;
        int size = horizontal ? lp.resolvedWidth : lp.resolvedHeight;
        if (size < 0) {
            return null;
        }
        return toStart ? start : start + size;
    }

    private int size(View child, LayoutParams lp, boolean horizontal, int parentSize, Integer startAnchor,
                     Integer endAnchor, int widthSpec, int heightSpec) {
        if (child.getVisibility() == GONE) {
            return 0;
        }
        int dimension = horizontal ? lp.width : lp.height;
        int margins = horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
        if (dimension > 0) {
            return dimension;
        }
        if (dimension == LayoutParams.MATCH_PARENT && parentSize >= 0) {
            return Math.max(0, parentSize - margins);
        }
        if (dimension == LayoutParams.MATCH_CONSTRAINT) {
            float ratio = lp.ratio();
            boolean fromRatio = ratio > 0 && (horizontal ? lp.ratioSetsWidth() : !lp.ratioSetsWidth());
            if (fromRatio) {
                int other = horizontal ? lp.resolvedHeight : lp.resolvedWidth;
                if (other >= 0) {
                    return Math.round(horizontal ? other * ratio : other / ratio);
                }
            } else if (startAnchor != null && endAnchor != null) {
                int span = endAnchor - lp.endMargin(horizontal) - startAnchor - lp.startMargin(horizontal);
                return Math.max(0, span);
            }
        }
        // wrap_content (or a match constraint that cannot be resolved): the child's own size.
        if (horizontal) {
            int available = parentSize >= 0 ? Math.max(0, parentSize - margins)
                    : MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight() - margins;
            int mode = parentSize >= 0 || MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED;
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, available), mode),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return child.getMeasuredWidth();
        }
        int width = Math.max(0, lp.resolvedWidth);
        int available = parentSize >= 0 ? Math.max(0, parentSize - margins)
                : MeasureSpec.getSize(heightSpec) - getPaddingTop() - getPaddingBottom() - margins;
        int mode = parentSize >= 0 || MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED;
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, available), mode));
        return child.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.resolvedLeft, lp.resolvedTop, lp.resolvedLeft + child.getMeasuredWidth(),
                    lp.resolvedTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int MATCH_CONSTRAINT = 0;

        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;
        public float horizontalBias = 0.5f;
        public float verticalBias = 0.5f;
        public String dimensionRatio = null;

        int resolvedLeft;
        int resolvedTop;
        int resolvedWidth = -1;
        int resolvedHeight = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            copyConstraintsFrom(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                int attrId = attrs.getAttributeNameResource(i);
                if (name == null || !name.startsWith("layout_constraint") || attrId == 0) {
                    continue;
                }
                TypedArray a = c.obtainStyledAttributes(attrs, new int[]{attrId});
                switch (name) {
                    case "layout_constraintLeft_toLeftOf":
                    case "layout_constraintStart_toStartOf":
                        leftToLeft = a.getResourceId(0, PARENT_ID);
                        break;
                    case "layout_constraintLeft_toRightOf":
                    case "layout_constraintStart_toEndOf":
                        leftToRight = a.getResourceId(0, PARENT_ID);
                        break;
                    case "layout_constraintRight_toLeftOf":
                    case "layout_constraintEnd_toStartOf":
                        rightToLeft = a.getResourceId(0, PARENT_ID);
                        break;
                    case "layout_constraintRight_toRightOf":
                    case "layout_constraintEnd_toEndOf":
                        rightToRight = a.getResourceId(0, PARENT_ID);
                        break;
                    case "layout_constraintTop_toTopOf":
                        topToTop = a.getResourceId(0, PARENT_ID);
                        break;
                    case "layout_constraintTop_toBottomOf":
                        topToBottom = a.getResourceId(0, PARENT_ID);
                        break;
                    case "layout_constraintBottom_toTopOf":
                        bottomToTop = a.getResourceId(0, PARENT_ID);
                        break;
                    case "layout_constraintBottom_toBottomOf":
                        bottomToBottom = a.getResourceId(0, PARENT_ID);
                        break;
                    case "layout_constraintHorizontal_bias":
                        horizontalBias = a.getFloat(0, 0.5f);
                        break;
                    case "layout_constraintVertical_bias":
                        verticalBias = a.getFloat(0, 0.5f);
                        break;
                    case "layout_constraintDimensionRatio":
                        dimensionRatio = a.getString(0);
                        break;
                    // Attributes not named above are skipped. Among them are layout_goneMargin*,
                    // layout_constraintWidth_percent/_min/_max and layout_constrainedWidth, which
                    // the library's ConstraintLayout applies.
                    default:
                        break;
                }
                a.recycle();
            }
        }

        void copyConstraintsFrom(LayoutParams source) {
            leftToLeft = source.leftToLeft;
            leftToRight = source.leftToRight;
            rightToLeft = source.rightToLeft;
            rightToRight = source.rightToRight;
            topToTop = source.topToTop;
            topToBottom = source.topToBottom;
            bottomToTop = source.bottomToTop;
            bottomToBottom = source.bottomToBottom;
            horizontalBias = source.horizontalBias;
            verticalBias = source.verticalBias;
            dimensionRatio = source.dimensionRatio;
        }

        int startMargin(boolean horizontal) {
            return horizontal ? leftMargin : topMargin;
        }

        int endMargin(boolean horizontal) {
            return horizontal ? rightMargin : bottomMargin;
        }

        /** Width over height from dimensionRatio ("1.78", "16:9", "H,16:9"), or 0 when unset or invalid. */
        float ratio() {
            if (dimensionRatio == null) {
                return 0f;
            }
            String value = dimensionRatio.trim();
            int comma = value.indexOf(',');
            if (comma >= 0) {
                value = value.substring(comma + 1).trim();
            }
            try {
                int colon = value.indexOf(':');
                if (colon >= 0) {
                    float w = Float.parseFloat(value.substring(0, colon));
                    float h = Float.parseFloat(value.substring(colon + 1));
                    return w > 0 && h > 0 ? w / h : 0f;
                }
                float r = Float.parseFloat(value);
                return r > 0 ? r : 0f;
            } catch (NumberFormatException e) {
                return 0f;
            }
        }

        /** Whether the ratio sets the width from the height (else the height from the width). */
        boolean ratioSetsWidth() {
            String value = dimensionRatio.trim();
            if (value.startsWith("W,") || value.startsWith("w,")) {
                return true;
            }
            if (value.startsWith("H,") || value.startsWith("h,")) {
                return false;
            }
            if (width == MATCH_CONSTRAINT && height != MATCH_CONSTRAINT) {
                return true;
            }
            if (height == MATCH_CONSTRAINT && width != MATCH_CONSTRAINT) {
                return false;
            }
            boolean bothHorizontal = (leftToLeft != UNSET || leftToRight != UNSET)
                    && (rightToLeft != UNSET || rightToRight != UNSET);
            return !bothHorizontal;
        }
    }
}
