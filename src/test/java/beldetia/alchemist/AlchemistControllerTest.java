/*
 * Drives a two-page wizard built on AlchemistController through its navigation buttons, all on the
 * event thread. It checks that Next is refused while the current page reports itself incorrect,
 * and that Finish and Back follow the page's enable notifications. Page counts how often it is
 * entered, so a test can see whether navigation happened. Wizard adds its pages and then calls
 * initAlchemist in its constructor, so the frame and its buttons exist as soon as it is built.
 */
package beldetia.alchemist;

import static beldetia.alchemist.SwingTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.utils.AlchemistState;

import java.io.File;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The branches of the wizard's navigation that the Reactor wizard's tests do not take.
 */
class AlchemistControllerTest {

    /**
     * A minimal page whose correctness the test sets directly. The entered counter counts
     * enterPage calls, so an unchanged count shows that navigation did not happen.
     */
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
        }
    }

    static class Wizard extends AlchemistController {
        final File file;

        Wizard(File file, Page... pages) {
            super("Test wizard", null);
            this.file = file;
            for (Page page : pages) {
                addPage("Step", page);
            }
            // This is called only after every page is added, so the wizard is set up with the full
            // page list.
            initAlchemist();
        }

        @Override
        protected void finishPressed() {
        }

        @Override
        public File getPropertiesFile() {
            return file;
        }

        @Override
        public String getHelpURL() {
            return "https://docs.beldetia.com";
        }

        /**
         * Finds a navigation button by its exact text anywhere in the application frame, or
         * returns null if none matches.
         */
        JButton button(String text) {
            return SwingTestSupport.find(getAlchemist().getApplicationFrame(), JButton.class, b -> text.equals(b.getText()));
        }
    }

    @Test
    void refusesNextFromAnIncorrectPageAndNavigationWhileThePageIsBusy(@TempDir File dir) throws Exception {
        ui(() -> {
            Page first = new Page();
            Page last = new Page();
            Wizard wizard = new Wizard(new File(dir, ".wizard"), first, last);
            // The first page is still incorrect here, so this click must not enter the last page.
            wizard.button("Next >").doClick();
            assertEquals(0, last.entered);

            first.correct = true;
            last.correct = true;
            first.getNotifier().firePropertyChange("ReactionList", null, "changed");
            wizard.button("Next >").doClick();
            assertEquals(1, last.entered);
            // An Alchemist_Enable change from true to false marks the page busy and disables both
            // Finish and Back; the reverse change enables Finish again.
            last.getNotifier().firePropertyChange("Alchemist_Enable", true, false);
            assertFalse(wizard.button("Finish").isEnabled());
            assertFalse(wizard.button("< Back").isEnabled());
            last.getNotifier().firePropertyChange("Alchemist_Enable", false, true);
            assertTrue(wizard.button("Finish").isEnabled());
            // Disposing the frame closes the test's window, which would otherwise stay open after
            // the test.
            wizard.getAlchemist().getApplicationFrame().dispose();
        });
    }
}
