/*
 * Installs the splash screen and waits for the launch state holder to emit its first non-null
 * value. It then starts MainActivity with the incoming intent's data and finishes itself.
 * Collection runs in a main-thread coroutine scope that is cancelled in onDestroy.
 */
package ru.yandex.mobile.gasstations.view.launch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import dependencies.AppDependencies
import di.AppComponentImpl
import insets.DecorViewInsetsListener
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.utils.extensions.catchErrors
import ru.yandex.mobile.gasstations.view.main.MainActivity

class LaunchActivity : Activity() {

    private val mainScope by lazy { MainScope() }

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, DecorViewInsetsListener(this))
        // The splash screen is installed before super.onCreate, which is the order the
        // splash-screen library expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // A null bundle means a fresh start rather than recreation, so an app open is reported
        // once per launch and not again after a configuration change.
        if (savedInstanceState == null) {
            AppMetrica.reportAppOpen(this)
        }
        // Переходим на главный экран, как только появится первое непустое состояние
        (AppDependencies.appComponent() as AppComponentImpl).launchStateHolder().state
            .filterNotNull()
            .onEach {
                startActivity(
                    Intent(this, MainActivity::class.java).apply {
                        action = Intent.ACTION_VIEW
                        addCategory(Intent.CATEGORY_LAUNCHER)
                        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity
                        // through onNewIntent and clears any activities above it.
                        addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        // The launching intent's URI is forwarded so MainActivity still receives
                        // deep-link data.
                        data = intent.data
                    })
                // Zero for both resources suppresses the enter and exit animations.
                overridePendingTransition(0, 0)
                finish()
            }
            .catchErrors()
            .launchIn(mainScope)
    }

    override fun onDestroy() {
        // Cancelling stops the collection, so no later emission can call startActivity on a
        // destroyed activity.
        mainScope.cancel()
        super.onDestroy()
    }

    companion object {
        private val launchFlags = 0
    }
}
