// Stand-in for Play Core split install: handles the entries of an opened split APK.
package splitcompat;

import java.io.IOException;
import java.util.HashSet;
import java.util.zip.ZipFile;

public interface ZipEntryProcessor {
    void processZip(ZipFile zipFile, HashSet files) throws IOException;
}
