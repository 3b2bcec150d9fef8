/*
 * Builds a sloth session from the given params, using dependencies taken from the process-wide
 * component, starts it, and relays its command requests and results into two replaying shared
 * flows. bind must run before anything reads session. Both relays run in the caller's coroutine
 * context, so they end when the caller's job is cancelled, not when this view model is cleared.
 */
package com.yandex.passport.internal.ui.sloth.authsdk

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.SlothSession
import com.yandex.passport.sloth.SlothSessionBuilder
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.dependencies.SlothPerformConfigDependencies
import com.yandex.passport.sloth.ui.SlothUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import conversions.toPerformConfiguration
import logging.Log2

internal class AuthSdkSlothViewModel : ViewModel(), CoroutineScope {

    /**
     * Set only by bind, so reading it before bind throws UninitializedPropertyAccessException.
     */
    lateinit var session: SlothSession

    /**
     * With replay = 1, a collector that subscribes late still gets the most recent item.
     */
    val commandRequests = MutableSharedFlow<SlothCommandRequest>(replay = 1)
    val results = MutableSharedFlow<SlothResult>(replay = 1)

    /**
     * Delegates to viewModelScope, so coroutines launched on this object are cancelled when the
     * model is cleared.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    suspend fun bind(params: SlothParams): SlothUiState {
        val component = ComponentProvider.getPassportProcessGlobalComponent()
        session = SlothSessionBuilder().apply {
            this.params = params
            performConfigDependencies =
                SlothPerformConfigDependencies(toPerformConfiguration(component.getSlothStandalonePerformConfiguration().performConfiguration))
            dependencies = component.getSlothDependenciesFactory().create()
        }
            .build()
            .createSession()

        // The session is started with the context of the coroutine that called bind.
        session.start(kotlin.coroutines.coroutineContext)

        // Forward the session's command requests and results into this model's flows.
        val commands = session.eventStream.commandRequests
        // The new scope shares the caller's Job, so this collector is the caller's child and keeps
        // that job from completing while it collects.
        CoroutineScope(kotlin.coroutines.coroutineContext).launch {
            commands.collect {
                if (Log2.isEnabled()) {
                    Log2.log(LogLevel.DEBUG, null, "New sloth commandRequest: $it")
                }
                commandRequests.emit(it)
            }
        }
        val sessionResults = session.eventStream.commandResults
        CoroutineScope(kotlin.coroutines.coroutineContext).launch {
            sessionResults.collect {
                if (Log2.isEnabled()) {
                    Log2.log(LogLevel.DEBUG, null, "New sloth result: $it")
                }
                results.emit(it)
            }
        }
        // Returns right after launching the relays, without waiting for any request or result.
        return session.ui
    }
}
