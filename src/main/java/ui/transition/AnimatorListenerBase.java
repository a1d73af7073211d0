/*
 * Being abstract, it is only ever used through a subclass. Any callback that subclass does not
 * override returns at once.
 */
package ui.transition;

/**
 * A transition listener that ignores every event; subclasses override the ones they need.
 */
public abstract class AnimatorListenerBase implements TransitionBase.Listener {
    @Override
    public void onTransitionCancel() {
    }

    @Override
    public void onTransitionEnd(TransitionBase transition) {
    }

    @Override
    public void onTransitionPause() {
    }

    @Override
    public void onTransitionResume() {
    }
}
