// Stand-in for the analytics SDK: its preferences store and the service it reports to.
package analytics;

import android.content.SharedPreferences;

public final class AnalyticsPrefs {
    private final SharedPreferences preferences;
    public final AnalyticsService service;

    public AnalyticsPrefs(SharedPreferences preferences, AnalyticsService service) {
        this.preferences = preferences;
        this.service = service;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
