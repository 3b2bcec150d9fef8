package com.yandex.bank.core.analytics

import android.net.Uri
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import deeplinkfilter.DeeplinkParamsFilterProvider
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The query parameters of a deeplink that analytics may see.
 */
@JsonClass(generateAdapter = true)
data class DeeplinkParamsFilter(@Json(name = "allowed_params") val allowedParams: List<String>)

/**
 * Reports opened deeplinks with only their allowed parameters. Until the filters are known
 * (RemoteConfig sets [filterProvider]) events wait in [pendingEvents].
 */
class DeeplinkParamsFilterer(private val eventReporter: reporting.IdempotencyTokenManager) {

    data class PendingEvent(val name: String, val uri: Uri)

    @Volatile
    var filterProvider: DeeplinkParamsFilterProvider? = null

    val pendingEvents = ConcurrentLinkedQueue<PendingEvent>()

    fun report(event: PendingEvent, filters: Map<String, DeeplinkParamsFilter>) {
        val allowed = filters[event.uri.host]?.allowedParams.orEmpty()
        val params = event.uri.queryParameterNames.filter { it in allowed }
            .associateWith { event.uri.getQueryParameter(it) }
        eventReporter.reportEvent(event.name, mapOf("host" to event.uri.host, "params" to params))
    }
}
