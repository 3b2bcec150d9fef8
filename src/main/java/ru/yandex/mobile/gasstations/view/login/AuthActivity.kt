package ru.yandex.mobile.gasstations.view.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import authcomponent.AuthComponentImpl
import dependencies.AppDependencies
import di.AppComponentImpl
import interactor.CheckLoginModeInteractor
import navigation.DefaultRouterFactory
import navigation.Router
import navigation.RouterResumeCallback
import routing.createRouter
import ru.yandex.mobile.gasstations.R
import t81.c_2
import viewmodel.obtainViewModel

class AuthActivity : c_2() {

    /**
     * The router is created lazily on first access in onCreate. The auth component and the view
     * model factory both get this same instance.
     */
    val router: Router by lazy {
        createRouter(this, DefaultRouterFactory())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val appDependencies = AppDependencies.appComponent()
        // This throws if the extra is missing, so every caller must put "LOGIN_TYPE_EXTRA".
        val action = readAction(intent)
        val interactor = CheckLoginModeInteractor()
        val screenFactory = AuthComponentImpl(
            interactor,
            appDependencies,
            this,
            router,
            action,
        )
            .screenFactoryProvider
            .get()
        val vm = obtainViewModel(
            this,
            AuthViewModel::class.java,
            AuthViewModel.AuthViewModelFactory(
                activity = this,
                action = action,
                router = router,
                screenFactory = screenFactory,
                authManager = (appDependencies as AppComponentImpl).authManager(),
                environmentProvider = appDependencies.environmentProvider(),
                appDependencies = (appDependencies as AppComponentImpl).dependency,
                logger = appDependencies.logger(),
            )
        )
    }

    override fun onPause() {
        // The router is detached while paused and reattached in onResumeFragments, after the
        // fragments have resumed.
        router.detach()
        super.onPause()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        router.attach(RouterResumeCallback(this))
    }

    override fun onBackPressed() {
        // Блокируем возврат назад для авторизации
    }

    companion object {
        /**
         * Accepts the intent with the type of desired login action and return this type
         */
        fun readAction(intent: Intent): AuthAction {
            // API 33 adds a typed lookup. Older versions use the deprecated untyped call with a
            // safe cast, so a value of the wrong type becomes null. In both branches, !! then
            // throws NullPointerException when the extra is absent.
            return (if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(
                    "LOGIN_TYPE_EXTRA",
                    AuthAction::class.java,
                )
            } else {
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                intent.getSerializableExtra("LOGIN_TYPE_EXTRA")
                    as? AuthAction
            })!!
        }
    }
}
