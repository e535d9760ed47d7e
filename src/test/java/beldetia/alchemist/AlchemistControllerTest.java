package beldetia.alchemist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.utils.AlchemistState;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlchemistControllerTest {

    static class Page extends AlchemistPage {
        private static final long serialVersionUID = 1L;
        boolean correct;
        int entered;

        @Override
        public boolean isCorrect() {
            return correct;
        }

        @Override
        public void enterPage(AlchemistState state) {
            entered++;
        }

        @Override
        public void leavePage(AlchemistState state) {
            state.setProperty("LastPage", this);
        }
    }

    static class Wizard extends AlchemistController {
        final File file;
        int finished;

        Wizard(File file, Page... pages) {
            super("Test wizard", null);
            this.file = file;
            for (Page page : pages) {
                addPage("Step", page);
            }
            initAlchemist();
        }

        @Override
        protected void finishPressed() {
            finished++;
        }

        @Override
        public File getPropertiesFile() {
            return file;
        }

        @Override
        public String getHelpURL() {
            return "https://docs.beldetia.com";
        }

        JButton button(String text) {
            return find(getAlchemist().getApplicationFrame(), text);
        }

        private static JButton find(Container container, String text) {
            for (Component c : container.getComponents()) {
                JButton b = c instanceof JButton && text.equals(((JButton) c).getText()) ? (JButton) c
                        : c instanceof Container ? find((Container) c, text) : null;
                if (b != null) {
                    return b;
                }
            }
            return null;
        }
    }

    @Test
    void movesOnlyFromCorrectPagesAndFinishesOnTheLastOne(@TempDir File dir) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Page first = new Page();
            Page last = new Page();
            Wizard wizard = new Wizard(new File(dir, ".wizard"), first, last);
            assertEquals(1, first.entered);

            wizard.button("Next >").doClick();
            assertEquals(0, last.entered);

            first.correct = true;
            first.getNotifier().firePropertyChange("ReactionList", null, "changed");
            wizard.button("Next >").doClick();
            assertEquals(1, last.entered);
            assertSame(first, wizard.state.getProperty("LastPage"));
            assertFalse(wizard.button("Finish").isEnabled());

            last.correct = true;
            last.getNotifier().firePropertyChange("Alchemist_Enable", true, false);
            assertFalse(wizard.button("Finish").isEnabled());
            last.getNotifier().firePropertyChange("Alchemist_Enable", false, true);
            wizard.button("Finish").doClick();
            assertEquals(1, wizard.finished);
            assertFalse(wizard.button("< Back").isEnabled());

            wizard.DONE_ACTION.actionPerformed(null);
            wizard.button("< Back").doClick();
            assertEquals(2, first.entered);
            assertTrue(wizard.button("Next >").isEnabled());
            wizard.getAlchemist().getApplicationFrame().dispose();
        });
    }
}
