/*
 * Sends each transition helper straight to the matching View method. Unlike its parent classes, it
 * has no flag, no API 28 branch and no NoSuchMethodError handling, so every call relies on the
 * View method being present.
 */
package ui.transition;

import android.graphics.Matrix;
import android.view.View;

public final class ViewTransitionImpl extends ViewTransitionCompat {

    @Override
    public final void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public final float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public final void setBoundsCompat(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
