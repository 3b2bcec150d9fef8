package reporting

import com.yandex.alicekit.core.permissions.PermissionRequestResult
import com.yandex.messaging.Analytics

/** Reports how the user answered a permission request: the permissions granted and those denied. */
object PermissionResultReporter {
    fun report(analytics: Analytics, result: PermissionRequestResult) =
        analytics.reportEvent("permission_result", mapOf("granted" to result.granted, "denied" to result.denied))
}
