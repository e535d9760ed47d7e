package beldetia.alchemist.utils;

/**
 * An Alchemist program that can be started by a launcher.
 */
@Deprecated
public interface AlchemistLaunchable {

    /** Starts the program (asynchronously, on the event dispatch thread). */
    void launch();
}
