/*
 * Checks that sendTelemetry returns a pending task, and that only after the main looper runs does
 * the task succeed and TelemetryService.received hold the record.
 */
package telemetry

import android.os.Looper.getMainLooper
import com.google.android.gms.common.internal.TelemetryData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import v2.ApiOptions

@RunWith(RobolectricTestRunner::class)
class TelemetryClientTest {
    @Test fun sendTelemetryCompletesAfterHandlerRuns() {
        val data = TelemetryData(1, null)
        val task = TelemetryClient(RuntimeEnvironment.getApplication(), TelemetryClient.telemetryApi, ApiOptions()).sendTelemetry(data)
        // Neither completion nor delivery happens synchronously.
        assertFalse(task.complete || TelemetryService.received.contains(data))
        shadowOf(getMainLooper()).idle()
        assertTrue(task.isSuccessful() && TelemetryService.received.contains(data))
    }
}
