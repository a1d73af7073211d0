/*
 * Sets visibility and alpha through plain View calls, and maps a matrix between a view's
 * coordinates and the window's by walking up the parent chain. transformMatrixToLocal applies the
 * inverse of each step in reverse order, so it undoes transformMatrixToGlobal wherever every view
 * matrix can be inverted.
 */
package ui.transition;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

/**
 * The view operations transitions use, done with the public View API.
 */
public class BaseViewUtils {

    public void setTransitionVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public float getTransitionAlpha(View view) {
        return view.getAlpha();
    }

    public void setTransitionAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** Turns matrix from view-local into window coordinates. */
    public void transformMatrixToGlobal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            // The parent's part is built first. Each later pre step then acts on a point before
            // it, so a local point goes through this view's matrix, then its left and top offset,
            // then the parent's negative scroll, then the parent's own chain.
            transformMatrixToGlobal(parentView, matrix);
            // Example: a child at left 10 in a parent scrolled 30 to the right maps local x 0 to
            // parent x -20.
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }

    /** Turns matrix from window into view-local coordinates. */
    public void transformMatrixToLocal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            transformMatrixToLocal(parentView, matrix);
            matrix.postTranslate(parentView.getScrollX(), parentView.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as a scale of 0, is skipped, and only the
        // translations are applied.
        if (!view.getMatrix().isIdentity() && view.getMatrix().invert(inverse)) {
            matrix.postConcat(inverse);
        }
    }
}
