// Stand-in for Play Core split install: copies the named entries of a split APK into a folder
// beside it and records the files it wrote.
package splitcompat;

import androidx.fragment.app.n_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SplitExtractor {
    public final Map<SplitFile, List<File>> extracted = new HashMap<>();

    public void extract(SplitFile split, Set files, n_2 callback) throws IOException {
        File folder = new File(split.file.getParentFile(), split.file.getName() + ".extracted");
        List<File> written = new ArrayList<>();
        try (ZipFile zip = new ZipFile(split.file)) {
            for (Object item : files) {
                ZipEntry entry = zip.getEntry(((ZipEntry) item).getName());
                File out = new File(folder, entry.getName());
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                written.add(out);
            }
        }
        extracted.put(split, written);
    }
}
