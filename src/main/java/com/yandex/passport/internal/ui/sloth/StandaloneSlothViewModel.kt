package com.yandex.passport.internal.ui.sloth

import androidx.lifecycle.ViewModel
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.sloth.SlothSession
import com.yandex.passport.sloth.SlothSessionBuilder
import com.yandex.passport.sloth.SlothWebViewBridgeCommandRequest
import com.yandex.passport.sloth.SlothWebViewBridgeCommandResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.dependencies.SlothPerformConfigDependencies
import com.yandex.passport.sloth.ui.SlothUiState
import conversions.toPerformConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import logging.Logger
import scopes.ViewModelScopes
import kotlin.coroutines.CoroutineContext

/**
 * View model, hosting sloth component for standalone mode.
 */
internal class StandaloneSlothViewModel : ViewModel(), CoroutineScope {

    /**
     * Sloth session, created for standalone mode.
     */
    lateinit var session: SlothSession

    /**
     * Command requests from sloth.
     */
    val commandRequests = MutableSharedFlow<SlothWebViewBridgeCommandRequest>(replay = 1)

    /**
     * Command results from sloth.
     */
    val commandResults = MutableSharedFlow<SlothWebViewBridgeCommandResult>(replay = 1)

    /**
     * Looked up on every access instead of being stored in the view model.
     */
    override val coroutineContext: CoroutineContext
        get() = ViewModelScopes.scopeOf(this).coroutineContext

    /**
     * Bind current sloth params to viewmodel Creates SlothComponent and Sloth session Observes commandRequests and
     * commandResults
     *
     * @param params sloth params
     * @return ui state, exposed by session
     */
    suspend fun bind(params: SlothParams): SlothUiState {
        val passportImpl = ComponentProvider.getPassportProcessGlobalComponent()
        // Reading session before this assigns it throws UninitializedPropertyAccessException.
        session = SlothSessionBuilder().apply {
            this.params = params
            performConfigDependencies = SlothPerformConfigDependencies(
                slothPerformConfiguration = toPerformConfiguration(
                    passportImpl.getSlothStandalonePerformConfiguration().performConfiguration
                )
            )
            dependencies = passportImpl.getSlothDependenciesFactory().create()
        }.build().createSession()

        // The session runs in the context of the calling coroutine, not in the view model scope.
        session.start(kotlin.coroutines.coroutineContext)

        // Both collectors are children of the caller's job. They stop when it is cancelled, and
        // the caller's scope cannot complete while they run, because a SharedFlow collection never
        // ends by itself.
        subscribeTo(
            session.eventStream.commandRequests,
            commandRequests,
            message = "commandRequest",
        )
        subscribeTo(
            session.eventStream.commandResults,
            commandResults,
            message = "result",
        )

        return session.ui
    }

    /**
     * Re-emits every value of [source] into [target], collecting in the context of the calling coroutine.
     */
    private suspend fun <T : Any> subscribeTo(
        source: SharedFlow<T>,
        target: MutableSharedFlow<T>,
        message: String,
    ) {
        // Returns right after launching, and the collection keeps running in the background.
        CoroutineScope(kotlin.coroutines.coroutineContext).launch {
            source.collect { value ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth $message: $value")
                }
                // With replay = 1, a late collector still gets the latest value, and emit suspends
                // while a slow collector has not yet taken the buffered one.
                target.emit(value)
            }
        }
    }
}
