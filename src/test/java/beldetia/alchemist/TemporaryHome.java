package beldetia.alchemist;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test base: each test's folder is the home folder of the program's settings while the test runs. A test class's own
 * BeforeEach methods run after the home is set, its AfterEach methods before it is restored.
 */
public abstract class TemporaryHome {

    /** The test's files and the home folder of the program's settings */
    @TempDir
    protected File dir;

    private String userHome;

    @BeforeEach
    void useTemporaryHome() {
        // user.home is shared by the whole JVM, so the old value is kept for restoreHome.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.getPath());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", userHome);
    }
}
