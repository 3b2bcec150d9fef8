/*
 * Builds a sloth session from the process-global component for the given parameters and starts it
 * in the coroutine context of whoever calls bind. It then copies the session's command requests
 * and command results, plus web card events from the global sender, into three shared flows that
 * the UI can collect. The copying coroutines and the session are tied to the caller's Job. The
 * session property is lateinit, so it can only be read after bind has run.
 */
package com.yandex.passport.internal.ui.sloth.webcard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.sloth.performers.webcard.WebCardEvent
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.SlothSession
import com.yandex.passport.sloth.SlothSessionBuilder
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.dependencies.SlothPerformConfigDependencies
import com.yandex.passport.sloth.ui.SlothUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.CoroutineContext
import logging.Logger

internal class WebCardSlothViewModel : ViewModel(), CoroutineScope {
    /**
     * Coroutines launched on the view model itself are cancelled when viewModelScope is cleared.
     */
    override val coroutineContext: CoroutineContext get() = viewModelScope.coroutineContext
    /**
     * With replay = 1, a collector that subscribes late still receives the latest item; older
     * items are dropped.
     */
    val commandRequests = MutableSharedFlow<SlothCommandRequest>(replay = 1)
    val results = MutableSharedFlow<SlothResult>(replay = 1)
    val webCardEvents = MutableSharedFlow<WebCardEvent>(replay = 1)
    lateinit var session: SlothSession

    suspend fun bind(slothParams: SlothParams): SlothUiState {

        val component = ComponentProvider.getPassportProcessGlobalComponent()
        val slothComponent = SlothSessionBuilder().apply {
            params = slothParams
            // The performer map comes from the web card configuration for these same parameters.
            performConfigDependencies = SlothPerformConfigDependencies(
                component.slothWebCardPerformConfiguration(slothParams).performers.toMap()
            )
            dependencies = component.getSlothDependenciesFactory().create()
        }
            .build()

        session = slothComponent.createSession()
        session.start(currentCoroutineContext())

        // The scope is built from the caller's context, so this copying coroutine stops when the
        // caller's Job is cancelled.
        session.eventStream.commandRequests.onEach {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "New sloth commandRequest: $it")
            }
            commandRequests.emit(it)
        }.launchIn(CoroutineScope(currentCoroutineContext()))

        session.eventStream.commandResults.onEach {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "New sloth result: $it")
            }
            results.emit(it)
        }.launchIn(CoroutineScope(currentCoroutineContext()))

        component.webCardEventSender.events.onEach {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "New web card event: $it")
            }
            webCardEvents.emit(it)
        }.launchIn(CoroutineScope(currentCoroutineContext()))

        // The session lives as long as the caller's job
        val boundSession = session
        // If the caller's context has no Job, no completion handler is registered and the session
        // is not closed here.
        currentCoroutineContext()[Job]?.invokeOnCompletion {
            // This closes the session created by this call, not whatever the property holds later.
            boundSession.close()
        }

        return session.ui
    }
}
