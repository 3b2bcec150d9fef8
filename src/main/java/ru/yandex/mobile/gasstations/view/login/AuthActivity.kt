/*
 * Hosts the authentication flow. It reads the requested AuthAction from the launching intent and
 * builds an AuthViewModel wired with the router, Passport UI API, auth manager, environment
 * provider, application scope and logger. The router has a navigator attached only between
 * onResumeFragments and onPause.
 */
package ru.yandex.mobile.gasstations.view.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import dependencies.AppDependencies
import di.AppComponentImpl
import navigation.DefaultRouterFactory
import navigation.Router
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.api.Passport
import navigation.RouterResumeCallback
import routing.RouterFactory
import ru.yandex.mobile.gasstations.R

class AuthActivity : AppCompatActivity() {

    /**
     * Created on first access, which happens in onCreate when the router is handed to the
     * view-model factory.
     */
    val router: Router by lazy {
        RouterFactory.create(this, DefaultRouterFactory())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val appDependencies = AppDependencies.appComponent()
        val action = readAction(intent)
        // ViewModelProvider returns the stored instance after recreation, so the factory only runs
        // when no AuthViewModel exists yet.
        val vm = ViewModelProvider(
            this,
            AuthViewModel.AuthViewModelFactory(
                owner = this,
                authAction = action,
                router = router,
                passportUiApi = Passport.createPassportUiApi(this),
                authManager = (appDependencies as AppComponentImpl).authManager(),
                passportEnvironmentProvider = appDependencies.environmentProvider(),
                applicationScope = appDependencies.applicationScope,
                logger = appDependencies.logger(),
            )
        )[AuthViewModel::class.java]
    }

    override fun onPause() {
        // The navigator is detached before super.onPause, so the paused activity is no longer set
        // on the router.
        router.removeNavigator()
        super.onPause()
    }

    /**
     * Attaching in onResumeFragments rather than onResume means fragment state is already restored
     * when navigation commands run.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        router.setNavigator(RouterResumeCallback(this))
    }

    override fun onBackPressed() {
        // Блокируем возврат назад для авторизации
    }

    companion object {
        /**
         * Accepts the intent with the type of desired login action and return this type
         */
        fun readAction(intent: Intent): AuthAction {
            // The intent must carry an AuthAction under LOGIN_TYPE_EXTRA, or the final !! throws.
            // API 33+ uses the typed overload; older versions use the untyped call.
            return (if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(
                    "LOGIN_TYPE_EXTRA",
                    AuthAction::class.java,
                )
            } else {
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                intent.getSerializableExtra("LOGIN_TYPE_EXTRA")
                    // A value of another type becomes null here and then fails at !! exactly like
                    // a missing extra.
                    as? AuthAction
            })!!
        }
    }
}
