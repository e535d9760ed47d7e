/*
 * Stand-in for the outside toolkit's seekable file stream: a plain file stream (MolImporter buffers the data itself,
 * so no seeking is needed here).
 */
package beldetia.marvin.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SeekableInputStream extends FileInputStream {

    public SeekableInputStream(File file) throws FileNotFoundException {
        super(file);
    }
}
