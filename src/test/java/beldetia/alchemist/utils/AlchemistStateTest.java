/*
 * Checks that setting a persistent property again with setProperty makes it transient, so save
 * leaves it out and a freshly loaded state has no value for it.
 */
package beldetia.alchemist.utils;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlchemistStateTest {

    @Test
    void aPersistentPropertySetAgainAsTransientIsNotSaved(@TempDir File dir) throws Exception {
        AlchemistState state = new AlchemistState();
        state.setPersistentProperty("ReactorInputPanel_LastUsedReactionFile", "/tmp/reactions.rdf");
        state.setProperty("ReactorInputPanel_LastUsedReactionFile", "/tmp/other.rdf");
        File file = new File(dir, ".reactor");
        state.save(file);

        // A new instance, so any value it holds could only have come from the saved file.
        AlchemistState loaded = new AlchemistState();
        loaded.load(file);
        assertNull(loaded.getProperty("ReactorInputPanel_LastUsedReactionFile"));
    }
}
