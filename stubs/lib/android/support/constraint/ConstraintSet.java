// Stands in for android.support.constraint.ConstraintSet of the ConstraintLayout library: a copy of
// the constraints of a ConstraintLayout's children (by view id) that can be changed and applied
// back, which moves and resizes the views on the next layout. Own code.
package android.support.constraint;

import android.util.SparseArray;
import android.view.View;

public class ConstraintSet {

    private final SparseArray<ConstraintLayout.LayoutParams> mConstraints = new SparseArray<>();

    public void clone(ConstraintLayout constraintLayout) {
        mConstraints.clear();
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View view = constraintLayout.getChildAt(i);
            if (view.getId() == View.NO_ID) {
                throw new RuntimeException("All children of ConstraintLayout must have ids to use ConstraintSet");
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            mConstraints.put(view.getId(), new ConstraintLayout.LayoutParams(lp));
        }
    }

    public void setDimensionRatio(int viewId, String ratio) {
        ConstraintLayout.LayoutParams constraint = mConstraints.get(viewId);
        if (constraint == null) {
            constraint = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            mConstraints.put(viewId, constraint);
        }
        constraint.dimensionRatio = ratio;
    }

    public void applyTo(ConstraintLayout constraintLayout) {
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View view = constraintLayout.getChildAt(i);
            ConstraintLayout.LayoutParams constraint = mConstraints.get(view.getId());
            if (constraint == null) {
                continue;
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            // Only constraints, size and margins are copied back here, whereas the library's
            // applyTo also sets each view's visibility, alpha and other saved view properties from
            // the set.
            lp.copyConstraintsFrom(constraint);
            lp.width = constraint.width;
            lp.height = constraint.height;
            lp.setMargins(constraint.leftMargin, constraint.topMargin, constraint.rightMargin, constraint.bottomMargin);
            view.setLayoutParams(lp);
        }
    }
}
