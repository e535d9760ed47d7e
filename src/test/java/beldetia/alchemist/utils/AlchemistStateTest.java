package beldetia.alchemist.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlchemistStateTest {

    @Test
    void persistentPropertiesComeBackWithTheirTypeAndTransientOnesAreNotSaved(@TempDir File dir) throws Exception {
        AlchemistState state = new AlchemistState();
        state.setPersistentProperty("AlchemistMoleculeFileEditor_ColumnCount", 3);
        state.setPersistentProperty("ReactorProgressPanel_ShowSamples", Boolean.FALSE);
        state.setPersistentProperty("ReactorOptionsPanel_InputSynthesisCodeFields", new String[] { "ID", "NAME" });
        state.setPersistentProperty("ReactorInputPanel_LastUsedReactionFile", "/tmp/reactions.rdf");
        state.setProperty("ReactorInputPanel_LastUsedReactionFile", null);
        state.setProperty("ReactorOptionsPanel_OutputPath", "/tmp/out.sdf");
        File file = new File(dir, ".reactor");
        state.save(file);

        AlchemistState loaded = new AlchemistState();
        loaded.load(file);
        assertEquals(Integer.valueOf(3), loaded.getProperty("AlchemistMoleculeFileEditor_ColumnCount"));
        assertEquals(Boolean.FALSE, loaded.getProperty("ReactorProgressPanel_ShowSamples"));
        assertArrayEquals(new String[] { "ID", "NAME" }, (String[]) loaded.getProperty("ReactorOptionsPanel_InputSynthesisCodeFields"));
        assertNull(loaded.getProperty("ReactorInputPanel_LastUsedReactionFile"));
        assertNull(loaded.getProperty("ReactorOptionsPanel_OutputPath"));
    }
}
