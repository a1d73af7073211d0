/*
 * Holds the WindowId of the view passed to the constructor. Two wrappers are equal, and hash the
 * same, exactly when their WindowIds are equal, so views in the same window compare as one key.
 */
package ui.transition;

import android.view.View;
import android.view.WindowId;

public final class WindowIdWrapper implements WindowIdProvider {

    public final WindowId windowId;

    @Override
    public final boolean equals(Object object) {
        return object instanceof WindowIdWrapper
                && ((WindowIdWrapper) object).windowId.equals(this.windowId);
    }

    @Override
    public final int hashCode() {
        return windowId.hashCode();
    }

    public WindowIdWrapper(View view) {
        windowId = view.getWindowId();
    }
}
