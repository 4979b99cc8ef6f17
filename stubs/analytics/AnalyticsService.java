// Stand-in for the analytics SDK: the service holding its logger.
package analytics;

public final class AnalyticsService {
    public final AnalyticsLogger logger;

    public AnalyticsService(AnalyticsLogger logger) {
        this.logger = logger;
    }

    public static void checkInitialized(AnalyticsLogger logger) {
        if (logger == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
