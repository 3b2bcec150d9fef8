package com.yandex.passport.sloth

import android.webkit.CookieManager
import com.yandex.passport.api.PassportUid
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.JsCommandDispatcher
import com.yandex.passport.sloth.command.SlothMethod
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import com.yandex.passport.sloth.dependencies.SlothDependencies
import com.yandex.passport.sloth.dependencies.SlothPerformConfigDependencies
import com.yandex.passport.sloth.ui.SlothUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

typealias SlothWebViewBridgeCommandRequest = SlothCommandRequest
typealias SlothWebViewBridgeCommandResult = SlothResult

/** The page closed with no outcome. */
val SlothCancelled: SlothResult = CloseEvent

/** The page's flow failed. */
object SlothFailure : SlothResult

/** The page ended its flow as it should: for a page with no outcome of its own, a close. */
val SlothResultSuccess: SlothResult = CloseEvent

/** The page broke down. */
object SlothResultCrash : SlothResult

/** One error a page reports, by its [code]. */
data class SlothError(val code: String)

/** The page's flow failed with [errors]. */
class SlothResultFailure(val errors: List<SlothError>) : SlothResult

/** The page's flow signed [account] ([uid]) in, by [loginAction]. */
class SlothLoginSuccess(val uid: PassportUid, val account: Any, val loginAction: String, val additionalData: String?) : SlothResult

/** The page ended with [hostData] for the host application to handle. */
class SlothHostProcessed(val hostData: String) : SlothResult

/** What the host hears of a session: the page's requests and how the page ended. */
class SlothEventStream(val commandRequests: SharedFlow<SlothCommandRequest>, val commandResults: SharedFlow<SlothResult>)

/**
 * One web page of the SDK: its address, and the bridge whose messages the session's commands
 * perform. A page of an account that finishes signs that account in again with the page's session
 * cookie.
 */
class SlothSession internal constructor(
    private val params: SlothParams,
    private val dependencies: SlothDependencies,
    performers: Map<SlothMethod, CommandPerformer<*>>,
) {
    private val events = EventSender()
    private val results = MutableSharedFlow<SlothResult>(replay = 1)
    private val dispatcher = JsCommandDispatcher.create(
        dependencies.context, params, events, dependencies.reporter, dependencies.registrationTypeProvider, performers,
    )

    val eventStream = SlothEventStream(events.requests, results)
    val ui = SlothUiState(dependencies.urlProvider(params), dispatcher::handle)

    private var job: Job? = null

    /** Hands on the page's results from now on, in [context], until [close]. */
    fun start(context: CoroutineContext) {
        job = CoroutineScope(context).launch {
            events.results.collect { results.emit(finish(it)) }
        }
    }

    fun close() {
        job?.cancel()
    }

    private suspend fun finish(result: SlothResult): SlothResult {
        val variant = params.variant
        if (result !is FinishUrlEvent) return result
        // A page that finishes with an OAuth token in the address's fragment gives that token.
        val token = android.net.Uri.parse("?" + (android.net.Uri.parse(result.url).fragment ?: ""))
        token.getQueryParameter("access_token")?.let {
            return SlothResult.Token(it, token.getQueryParameter("token_type") ?: "bearer", token.getQueryParameter("expires_in")?.toLongOrNull() ?: 0)
        }
        if (variant !is SlothVariant.Account) return result
        val cookies = CookieManager.getInstance().getCookie(result.url)
        return dependencies.authorizeByCookie(variant.uid, result.url, cookies).fold(
            { SlothLoginSuccess(variant.uid, it, "password", result.extra) },
            { SlothFailure },
        )
    }
}

class SlothSessionBuilder {
    lateinit var params: SlothParams
    var performConfigDependencies = SlothPerformConfigDependencies(emptyMap())
    lateinit var dependencies: SlothDependencies

    fun build() = this

    fun createSession() = SlothSession(params, dependencies, performConfigDependencies.slothPerformConfiguration)
}
