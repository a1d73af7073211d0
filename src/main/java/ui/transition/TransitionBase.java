/*
 * Holds a transition's running animators and a listener list that exists only while it has
 * entries. removeListener sets the list back to null once it empties, so readers should treat null
 * as no listeners.
 */
package ui.transition;

import android.animation.Animator;

import java.util.ArrayList;

/**
 * A running transition: its animators and the listeners told of its progress.
 */
public class TransitionBase {

    public final ArrayList<Animator> currentAnimators = new ArrayList<>();

    /** Null while no listener is registered. */
    public ArrayList<Listener> listeners;

    /**
     * Removing a listener that is absent, or removing when the list is null, does nothing.
     */
    public void removeListener(Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }

    public interface Listener {
        void onTransitionCancel();

        void onTransitionEnd(TransitionBase transition);

        void onTransitionPause();

        void onTransitionResume();
    }
}
