// Stand-in for Play Core split install: records which files were extracted from each split.
package splitcompat;

import androidx.fragment.app.n_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SplitExtractor {
    public final Map<SplitFile, Set> extracted = new HashMap<>();

    public void extract(SplitFile split, Set files, n_2 callback) {
        extracted.put(split, files);
    }
}
