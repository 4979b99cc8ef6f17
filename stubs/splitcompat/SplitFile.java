// Stand-in for Play Core split install: one installed split APK.
package splitcompat;

import java.io.File;

public final class SplitFile {
    public final File file;

    public SplitFile(File file) {
        this.file = file;
    }
}
