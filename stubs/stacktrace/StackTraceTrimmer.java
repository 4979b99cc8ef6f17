// Stand-in for the crash-reporting SDK's stack trace trimming: keeps the top frames only.
package stacktrace;

import java.util.Arrays;

public final class StackTraceTrimmer {
    public static final int MAX_DEPTH = 1024;

    public StackTraceElement[] trim(StackTraceElement[] stack) {
        return stack.length <= MAX_DEPTH ? stack : Arrays.copyOf(stack, MAX_DEPTH);
    }
}
