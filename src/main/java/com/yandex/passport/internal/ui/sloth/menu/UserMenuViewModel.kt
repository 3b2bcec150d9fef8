/*
 * Builds a sloth session for the user menu and relays its traffic into this ViewModel's flows.
 * bind assembles the session from the dependency component, forwards user menu events, starts the
 * session, then forwards its command requests and command results, each through its own collector
 * coroutine. Those collectors run as children of the caller's job rather than viewModelScope, so
 * they stop when the caller is cancelled, and the session is closed when that job completes. The
 * caller receives the session's UI state.
 */
package com.yandex.passport.internal.ui.sloth.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.sloth.performers.usermenu.UserMenuEvent
import com.yandex.passport.sloth.SlothCommandRequest as CommandRequest
import com.yandex.passport.sloth.SlothResult as Result
import com.yandex.passport.sloth.SlothSessionBuilder
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.dependencies.SlothPerformConfigDependencies
import com.yandex.passport.sloth.ui.SlothUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import logging.Logger
import kotlin.coroutines.CoroutineContext

internal class UserMenuViewModel : ViewModel(), CoroutineScope {

    /**
     * Delegating to viewModelScope ties anything launched directly on this ViewModel to its
     * lifetime.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    /**
     * With a replay of one, a collector that subscribes late still receives the latest request;
     * results on the next line behave the same.
     */
    val commandRequests = MutableSharedFlow<CommandRequest>(replay = 1)
    val results = MutableSharedFlow<Result>(replay = 1)
    /**
     * Without replay or buffer, events emitted while nothing collects are dropped.
     */
    val userMenuEvents = MutableSharedFlow<UserMenuEvent>()

    suspend fun bind(slothParams: SlothParams): SlothUiState {
        val component = ComponentProvider.get()
        val session = SlothSessionBuilder().apply {
            params = slothParams
            // The only perform configuration registered is the user menu one.
            performConfigDependencies = SlothPerformConfigDependencies(
                mapOf(component.getSlothUserMenuPerformConfiguration().config)
            )
            dependencies = component.getSlothDependenciesFactory().create()
        }.build().createSession()

        val eventFlow = component.getUserMenuEventSender().flow
        CoroutineScope(currentCoroutineContext()).launch {
            eventFlow.collect { event ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New user menu event: $event")
                }
                userMenuEvents.emit(event)
            }
        }

        session.start(currentCoroutineContext())

        CoroutineScope(currentCoroutineContext()).launch {
            session.eventStream.commandRequests.collect { request ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth commandRequest: $request")
                }
                commandRequests.emit(request)
            }
        }
        CoroutineScope(currentCoroutineContext()).launch {
            session.eventStream.commandResults.collect { result ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth result: $result")
                }
                results.emit(result)
            }
        }

        // The session lives as long as the calling coroutine's job.
        currentCoroutineContext()[Job]?.invokeOnCompletion { session.close() }
        // Returned right after the collectors are launched; bind does not wait for any of them to
        // finish.
        return session.ui
    }

}
