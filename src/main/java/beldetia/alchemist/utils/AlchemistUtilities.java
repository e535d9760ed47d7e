package beldetia.alchemist.utils;

/**
 * Small helper functions.
 */
@Deprecated
public class AlchemistUtilities {

    /** @return true if the text is null or blank */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
