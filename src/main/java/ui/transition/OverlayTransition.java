package ui.transition;

/**
 * A transition that shows a view in the scene root's overlay while it runs.
 */
public class OverlayTransition extends TransitionBase {
}
