package com.yandex.passport.sloth

import android.content.Intent
import android.content.IntentSender
import com.yandex.passport.api.PassportUid
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** What the page's commands tell the host: events while it runs, requests to act, and its final result. */
class EventSender {
    private val eventFlow = MutableSharedFlow<SlothEvent>(extraBufferCapacity = EXTRA)
    private val requestFlow = MutableSharedFlow<SlothCommandRequest>(extraBufferCapacity = EXTRA)
    private val resultFlow = MutableSharedFlow<SlothResult>(replay = 1)

    val events: SharedFlow<SlothEvent> get() = eventFlow
    val requests: SharedFlow<SlothCommandRequest> get() = requestFlow
    val results: SharedFlow<SlothResult> get() = resultFlow

    suspend fun sendEvent(event: SlothEvent) = eventFlow.emit(event)
    suspend fun sendRequest(request: SlothCommandRequest) = requestFlow.emit(request)
    suspend fun sendResult(result: SlothResult) = resultFlow.emit(result)

    private companion object {
        const val EXTRA = 16
    }
}

sealed class SlothEvent {
    /** The page loaded; [isOk] when it said so. */
    data class Ready(val isOk: Boolean) : SlothEvent()

    /** The host is to start [intent] for a result and hand the result to [callback]. */
    class StartIntent(val intent: Result<IntentSender>, val callback: (Int, Intent?) -> Unit) : SlothEvent()
}

/** How the page ended. */
sealed interface SlothResult {
    /** An OAuth token the page finished with. */
    class Token(val tokenValue: String, val tokenType: String, val expiresIn: Long) : SlothResult

    class WebCardError(val exception: Throwable) : SlothResult

    companion object {
        val Cancelled: SlothResult get() = CloseEvent
        val FatalError: SlothResult get() = SlothFailure
    }
}

object CloseEvent : SlothResult

data class FinishUrlEvent(val url: String, val extra: String?) : SlothResult {
    /** The web session's cookies for [url], for the host to open it signed in. */
    val cookies: String? get() = android.webkit.CookieManager.getInstance().getCookie(url)
}

/** Something the page asks the host to do. */
sealed class SlothCommandRequest {
    object ChooseAccount : SlothCommandRequest()
    data class DeletedAccountAuth(val uid: PassportUid) : SlothCommandRequest()
    object Cancel : SlothCommandRequest()
    data class OpenUrl(val url: String) : SlothCommandRequest()
    data class SocialAuth(val provider: String) : SlothCommandRequest()
    object PhoneNumberRequest : SlothCommandRequest()
    object SmsRequest : SlothCommandRequest()
    object Success : SlothCommandRequest()
    object Refresh : SlothCommandRequest()
    object Close : SlothCommandRequest()
    class Error(val message: String) : SlothCommandRequest()
    object Relogin : SlothCommandRequest()
}

/** Where the page's analytics events go. */
fun interface MetricaReporter {
    fun report(event: SlothMetricaEvent)
}

sealed class SlothMetricaEvent {
    data class VariantSelected(val mode: String, val registrationType: com.yandex.passport.sloth.data.SlothRegistrationType) :
        SlothMetricaEvent()
    data class StateChanged(val from: String, val to: String) : SlothMetricaEvent()
}

/** Which registration the host offers when the page asks for one. */
fun interface RegistrationTypeProvider {
    fun provide(requested: com.yandex.passport.sloth.data.SlothRegistrationType): com.yandex.passport.sloth.data.SlothRegistrationType
}
