package beldetia.alchemist.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.alchemist.ModalDialogs;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.event.SwingPropertyChangeSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlchemistFileTextBoxTest {

    private static JButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
        }
        return null;
    }

    @Test
    void browseChoosesAFileAndShowsItsPath(@TempDir File dir) throws Exception {
        File file = new File(dir, "input.sdf");
        file.createNewFile();
        AlchemistFileChooser chooser = new AlchemistFileChooser();
        SwingPropertyChangeSupport notifier = new SwingPropertyChangeSupport(this);
        List<Object> fired = new ArrayList<>();
        notifier.addPropertyChangeListener("InputFile", evt -> fired.add(evt.getNewValue()));
        AlchemistFileTextBox box = new AlchemistFileTextBox(chooser, notifier, "Input:", false, "InputFile");

        // approve the file in the modal open dialog once it is waiting
        ModalDialogs.answer(JFileChooser.class, c -> {
            c.setSelectedFile(file);
            c.approveSelection();
        }, () -> button(box, "Browse...").doClick());
        assertEquals(file.getAbsolutePath(), box.getFilePath());
        assertEquals(List.of(file.getAbsolutePath()), fired);
    }
}
