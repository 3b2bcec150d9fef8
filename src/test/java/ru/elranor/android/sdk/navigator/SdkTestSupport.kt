package ru.elranor.android.sdk.navigator

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.SdkComponent
import tankerserver.TankerServer

/** A station server with one station selling 95 and diesel; the SDK is pointed at it and signed in as [uid]. */
internal fun startSdkOnTwoFuelStation(uid: Long): TankerServer {
    val server = TankerServer().start()
    server.putStation(JsonParser.parseString(
        """{"station": {"id": "st1", "name": "Station 1"},
            "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 52.5},
                      {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}]}"""
    ).asJsonObject)
    TankerSdk.applicationContext = RuntimeEnvironment.getApplication()
    TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false)
    TankerSdk.sdkComponent = SdkComponent(TankerSdk.applicationContext)
    AuthProviderImpl.accountState.value = TankerSdkAccount("token-$uid", "user", null, uid)
    return server
}

/** Runs the main looper until [condition] holds; fails after [timeoutMs] (fifteen seconds: a loaded CI machine is slow). */
internal fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    assertTrue("timed out", condition())
}

/** Stops [server] and signs the SDK out of it, back on its production environment. */
internal fun closeSdkServer(server: TankerServer) {
    server.close()
    AuthProviderImpl.accountState.value = null
    TankerSdk.environment = TankerSdkEnvironment.Production
}

/** The first web view in [view]'s tree (depth first), if any. */
internal fun webViewIn(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.let { group ->
    (0 until group.childCount).firstNotNullOfOrNull { webViewIn(group.getChildAt(it)) }
}
