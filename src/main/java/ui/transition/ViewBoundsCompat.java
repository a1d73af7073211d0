/*
 * Sets a view's bounds with View.setLeftTopRightBottom. The first NoSuchMethodError clears a
 * static flag, and after that every call does nothing.
 */
package ui.transition;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewBoundsCompat extends BaseViewUtils {

    public static boolean useSetLeftTopRightBottom = true;

    @SuppressLint("NewApi")
    public void setBoundsCompat(View view, int left, int top, int right, int bottom) {
        if (useSetLeftTopRightBottom) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                useSetLeftTopRightBottom = false;
            }
        }
    }
}
