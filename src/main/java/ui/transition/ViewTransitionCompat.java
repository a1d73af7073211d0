/*
 * Sets a view's transition visibility. On API 28 it uses the inherited implementation. Elsewhere
 * it calls View.setTransitionVisibility directly until a NoSuchMethodError clears the static flag,
 * after which the call does nothing.
 */
package ui.transition;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public class ViewTransitionCompat extends ViewBoundsCompat {

    public static boolean useSetTransitionVisibility = true;

    @SuppressLint("NewApi")
    @Override
    public void setTransitionVisibility(View view, int visibility) {
        if (Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibility(view, visibility);
        } else if (useSetTransitionVisibility) {
            try {
                view.setTransitionVisibility(visibility);
            } catch (NoSuchMethodError e) {
                useSetTransitionVisibility = false;
            }
        }
    }
}
