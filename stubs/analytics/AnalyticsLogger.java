// Stand-in for the analytics SDK's logger: keeps the messages of each channel.
package analytics;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsLogger {
    public final Channel errors = new Channel();

    public static final class Channel {
        public final List<String> messages = new ArrayList<>();

        public void logWithValue(Object value, String message) {
            messages.add(message + ": " + value);
        }

        public void logMessage(String message) {
            messages.add(message);
        }
    }
}
