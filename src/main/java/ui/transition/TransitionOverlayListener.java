/*
 * Keeps a ghost view in the scene root's overlay in step with an overlay transition. Pausing
 * removes the ghost, and resuming re-adds it if it has no parent. If it still has a parent,
 * resuming instead cancels the transition's running animators and tells its listeners the
 * transition was cancelled. When the transition ends, the save_overlay_view tag on the target is
 * cleared, the ghost is removed and this listener unregisters itself.
 */
package ui.transition;

import android.view.View;
import android.view.ViewGroup;

import com.oceannningt.vpn.app.sss.R;

import java.util.ArrayList;

public final class TransitionOverlayListener extends AnimatorListenerBase {

    public final OverlayTransition transition;

    public final ViewGroup sceneRoot;

    public final View ghostView;

    public final View overlayTarget;

    @Override
    public final void onTransitionPause() {
        sceneRoot.getOverlay().remove(ghostView);
    }

    @Override
    public final void onTransitionResume() {
        if (ghostView.getParent() == null) {
            sceneRoot.getOverlay().add(ghostView);
        } else {
            // Cancel the running animators and notify the listeners
            TransitionBase transition = this.transition;
            int size = transition.currentAnimators.size();
            // Walks the animators from the last index down to 0.
            while (--size >= 0) {
                transition.currentAnimators.get(size).cancel();
            }
            ArrayList<TransitionBase.Listener> listeners = transition.listeners;
            if (listeners != null && listeners.size() > 0) {
                // Listeners are notified from a copy, so a listener that removes itself inside
                // onTransitionCancel cannot change the list being looped over.
                ArrayList listenersCopy = (ArrayList) transition.listeners.clone();
                int count = listenersCopy.size();
                for (int i = 0; i < count; i++) {
                    ((TransitionBase.Listener) listenersCopy.get(i)).onTransitionCancel();
                }
            }
        }
    }

    @Override
    public final void onTransitionEnd(TransitionBase transition) {
        overlayTarget.setTag(R.id.save_overlay_view, null);
        sceneRoot.getOverlay().remove(ghostView);
        transition.removeListener(this);
    }

    public TransitionOverlayListener(OverlayTransition transition, ViewGroup sceneRoot, View ghostView, View overlayTarget) {
        this.transition = transition;
        this.sceneRoot = sceneRoot;
        this.ghostView = ghostView;
        this.overlayTarget = overlayTarget;
    }
}
