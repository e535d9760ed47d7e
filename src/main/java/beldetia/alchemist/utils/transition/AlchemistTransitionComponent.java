package beldetia.alchemist.utils.transition;

/**
 * A component with two looks that can be switched by a transition, e.g. on mouse over
 * (see {@link AlchemistTransitionUtils}).
 */
@Deprecated
public interface AlchemistTransitionComponent {

    /** Returns to the idle look. */
    void startTransition();

    /** Reveals the hidden part. */
    void startTransitionReversed();

    /** @return whether mouse over triggers the transitions */
    boolean isEffectEnabled();
}
