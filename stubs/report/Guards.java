// Stand-in for the crash-reporting SDK's argument checks.
package report;

import java.util.Objects;

public final class Guards {
    public static <T> T requireNonNull(T value) {
        return Objects.requireNonNull(value);
    }
}
