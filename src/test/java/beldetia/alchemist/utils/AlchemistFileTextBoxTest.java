/*
 * Checks that the file text box reports a path through the given SwingPropertyChangeSupport under
 * the property name it was built with. It does so once when a file is approved in the chooser
 * opened by its Browse... button. It also does so on every edit of an editable text field, each
 * time with the field's whole text.
 */
package beldetia.alchemist.utils;

import static beldetia.alchemist.SwingTestSupport.answer;
import static beldetia.alchemist.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.SwingPropertyChangeSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlchemistFileTextBoxTest {

    @Test
    void browseChoosesAFileAndShowsItsPath(@TempDir File dir) throws Exception {
        File file = new File(dir, "input.sdf");
        file.createNewFile();
        AlchemistFileChooser chooser = new AlchemistFileChooser();
        // Built without notifyOnEDT, so listeners run on the firing thread and each event is in
        // the list before the assertions read it.
        SwingPropertyChangeSupport notifier = new SwingPropertyChangeSupport(this);
        List<Object> fired = new ArrayList<>();
        notifier.addPropertyChangeListener("InputFile", evt -> fired.add(evt.getNewValue()));
        AlchemistFileTextBox box = new AlchemistFileTextBox(chooser, notifier, "Input:", false, "InputFile");

        // approve the file in the modal open dialog once it is waiting
        answer(JFileChooser.class, c -> {
            // approveSelection closes the dialog as approved, so the file has to be selected
            // before it.
            c.setSelectedFile(file);
            c.approveSelection();
        }, () -> find(box, JButton.class, b -> "Browse...".equals(b.getText())).doClick());
        assertEquals(file.getAbsolutePath(), box.getFilePath());
        assertEquals(List.of(file.getAbsolutePath()), fired);
    }

    @Test
    void typingInTheEditableFieldFiresThePath() throws Exception {
        SwingPropertyChangeSupport notifier = new SwingPropertyChangeSupport(this);
        List<Object> fired = new ArrayList<>();
        notifier.addPropertyChangeListener("OutputFile", evt -> fired.add(evt.getNewValue()));
        AlchemistFileTextBox box = new AlchemistFileTextBox(new AlchemistFileChooser(), notifier, "Output:", true, "OutputFile");

        JTextField field = find(box, JTextField.class);
        field.getDocument().insertString(0, "/tmp/out.sdf", null);
        // Removes the 4 characters from offset 8, ".sdf", leaving "/tmp/out"; the list then shows
        // that each document change fires the field's full text, not the piece inserted or
        // removed.
        field.getDocument().remove(8, 4);
        assertEquals(List.of("/tmp/out.sdf", "/tmp/out"), fired);
    }
}
