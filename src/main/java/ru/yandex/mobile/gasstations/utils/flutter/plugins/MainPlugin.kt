/*
 * Connects native app state to Flutter over the main channel. On attach, the plugin installs a
 * call handler, registers itself as the TankerSdk router and pushes a JSON params snapshot to
 * Flutter. It resends that snapshot whenever onEnvironmentChanged is called, app initialization
 * emits a non-null state, or a non-null device identity arrives. buildParamsJson reads the token,
 * device identity, environment, device name and theme at call time, so each send carries the
 * current values.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins

import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import auth.AuthState
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.utils.DeviceUtil
import ru.yandex.mobile.gasstations.data.AppInitializer
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.services.metrica.Metrica
import ru.yandex.mobile.gasstations.view.flutter.FlutterParams
import ru.yandex.mobile.gasstations.view.flutter.FlutterParams.Theme
import scope.ApplicationScope

class MainPlugin(
    private val appInitializer: AppInitializer,
    private val applicationScope: ApplicationScope,
    private val authManager: AuthManager,
    private val metrica: Metrica,
) : TaskExecutor("main_channel"), EnvironmentListener {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The superclass attach runs before channel is used on the next line.
        super.onAttachedToEngine(binding)
        channel.setMethodCallHandler(MainPluginCallHandler(this))

        TankerSdk.router = this

        // Sends the first snapshot now instead of waiting for either flow below to emit a non-null
        // value.
        onEnvironmentChanged(TankerSdk.environment)

        appInitializer.initializationState
            .filterNotNull()
            .onEach { sendParamsToFlutter() }
            .launchIn(applicationScope.coroutineScope())

        metrica.deviceIdentity
            .filterNotNull()
            .onEach { sendParamsToFlutter() }
            .launchIn(applicationScope.coroutineScope())
    }

    override fun onEnvironmentChanged(environment: TankerSdkEnvironment) {
        sendParamsToFlutter()
    }

    fun sendParamsToFlutter() {
        val json = buildParamsJson()
        // The null callback means any reply from Flutter is ignored.
        channel.invokeMethod("getExternalParams", json, null)
    }

    fun buildParamsJson(): String {
        val environment = TankerSdk.environment
        // The token is null unless the account state is AuthSuccess.
        val token = (authManager.getAccountState() as? AuthState.AuthSuccess)?.account?.token
        val params = FlutterParams(
            token = token,
            deviceId = metrica.deviceIdentity.value?.deviceId,
            uuid = metrica.deviceIdentity.value?.uuid,
            environment = environment,
            deviceName = DeviceUtil.deviceName,
            theme = if (TankerSdk.isDarkTheme) Theme.Dark else Theme.Light
        )
        return JsonConverter.GSON.toJson(params)
    }
}
