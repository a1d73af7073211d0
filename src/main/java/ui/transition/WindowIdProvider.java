package ui.transition;

/**
 * Identifies the window a view is attached to.
 */
public interface WindowIdProvider {
}
