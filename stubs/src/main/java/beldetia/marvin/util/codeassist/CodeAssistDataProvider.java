/*
 * Stand-in for the outside toolkit's code assist data: only the contexts an editor can be made for.
 */
package beldetia.marvin.util.codeassist;

public interface CodeAssistDataProvider {

    enum Context {
        REACTION
    }
}
