package analytics

import java.util.UUID

/** The upsale screen's shown and closed events, under the payment's session id. */
internal interface TarifficatorUpsaleAnalytics {
    fun onShown(sessionId: UUID)
    fun onClose(sessionId: UUID)
}
