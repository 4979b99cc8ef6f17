// Stand-in for the crash-reporting SDK: keeps logged lines and recorded exceptions in memory.
package crashlog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CrashLog {
    private static final CrashLog instance = new CrashLog();

    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());

    public static CrashLog getInstance() {
        return instance;
    }

    public void log(String line) {
        lines.add(line);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
