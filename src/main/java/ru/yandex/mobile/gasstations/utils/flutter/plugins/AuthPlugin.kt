/*
 * Pushes the current sign-in state to Flutter over the "auth_channel" method channel. Attaching to
 * the engine starts two collectors in the application scope. One forwards each account state, and
 * the other resends the current state when the loaded settings change their developer flag. Both
 * feed onStateChanged, which sends null unless signed in and otherwise sends AuthData as JSON.
 * Detaching cancels both collectors.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins

import auth.AuthState
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import plugin.ChannelPlugin
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.services.settings.SettingsManager
import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider
import scope.ApplicationScope

internal class AuthPlugin(
    private val authManager: AuthManager,
    private val applicationScope: ApplicationScope,
    private val userSettingsProvider: UserSettingsProvider,
    private val settingsManager: SettingsManager
) : ChannelPlugin("auth_channel") {

    /**
     * The collector handles are set on attach so that onDetachedFromEngine can cancel them.
     */
    private var stateJob: Job? = null
    private var settingsJob: Job? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)

        stateJob = authManager.observeAccountState()
            .onEach(::onStateChanged)
            .launchIn(applicationScope.coroutineScope())

        // Only Loaded states pass. distinctUntilChanged drops a state whose isDeveloper equals the
        // previous one, so a change from false to true causes one resend. The first Loaded state
        // always passes.
        settingsJob = settingsManager.changes.filterIsInstance<SettingsManager.SettingsState.Loaded>()
            .distinctUntilChanged { old, new ->
                old.settings.isDeveloper == new.settings.isDeveloper
            }
            .onEach {
                // With no current account state there is nothing to resend, so the change is
                // skipped.
                val state = authManager.getAccountState() ?: return@onEach
                onStateChanged(state)
            }
            .launchIn(applicationScope.coroutineScope())
    }

    private suspend fun onStateChanged(state: AuthState?) {
        // Any state other than success, null included, reaches Flutter as a null argument.
        if (state !is AuthState.AuthSuccess) {
            channel.invokeMethod("on_auth_state_changed", null)
            return
        }

        // uid is turned into a string, and the other fields are copied as they stand.
        val account = state.account
        val profile = state.credential

        // isDeveloper holds only for a staff account or the developer setting, and never when
        // the "isDisabled" preference is true (absent counts as false).
        val authData = AuthData(
            token = account.token,
            login = account.login,
            uid = account.uid?.toString(),
            avatarUrl = profile.avatarUrl,
            fullName = profile.fullName,
            email = account.email,
            isDeveloper = (profile.isYandexoid || settingsManager.userSettings?.isDeveloper == true)
                    && !userSettingsProvider.preferences.getBoolean("isDisabled", false)
        )

        // JSON is built on the scope's dispatcher, and the call resumes in the caller's context
        // afterwards.
        val result = withContext(applicationScope.dispatcher()) {
            JsonConverter.GSON.toJson(authData)
        }

        // The JSON string goes out under the same method name used for the signed-out case.
        channel.invokeMethod("on_auth_state_changed", result)
    }

    /**
     * Stops both collectors before the base class detaches.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        stateJob?.cancel()
        settingsJob?.cancel()
        super.onDetachedFromEngine(binding)
    }
}
