/*
 * Hosts the debt payoff flow in a full-screen FrameLayout, where the internal router opens the
 * debt info screen on a fresh start. Callers build the launch intent with createIntent, which
 * packs the account and external environment data, and the companion getters read them back. The
 * injected DebtOffManager holds this activity from onCreate until onDestroy. The router has a
 * navigator only from onResumeFragments until onPause. Payment screen results arrive in
 * onActivityResult and are forwarded through the router.
 */
package ru.elranor.android.sdk.navigator.view.views.debtoff

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import ru.elranor.android.sdk.navigator.di.components.debt.DebtOffComponent
import javax.inject.Inject
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.components.debt.buildComponent
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.view.navigation.DebtInfoScreen
import android.app.Activity
import debtoff.DebtOffManager
import debtoff.DebtRouter as InternalRouter
import retained.attach
import base.BaseActivity
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import navigation.RouterResumeCallback
import ru.yandex.mobile.gasstations.R

class DebtOffActivity : BaseActivity(), BaseRouterProvider {

    companion object {
        /**
         * API 33 and later use the typed getSerializableExtra, and older versions use a safe cast.
         * In both cases !! throws if the extra is absent or of another type.
         */
        fun getAccountFromIntent(data: Intent): TankerSdkAccount = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            data.getSerializableExtra("KEY_ACCOUNT", TankerSdkAccount::class.java)
        } else {
            data.getSerializableExtra("KEY_ACCOUNT") as? TankerSdkAccount
        })!!

        /**
         * Same pattern as the account getter: it throws if the external data extra is missing or
         * has the wrong type.
         */
        internal fun getExternalDataFromIntent(data: Intent): ExternalEnvironmentData = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            data.getSerializableExtra("KEY_EXTERNAL_DATA", ExternalEnvironmentData::class.java)
        } else {
            data.getSerializableExtra("KEY_EXTERNAL_DATA") as? ExternalEnvironmentData
        })!!

        internal fun createIntent(
            context: Context,
            account: TankerSdkAccount,
            externalData: ExternalEnvironmentData
        ): Intent {
            return Intent(context, DebtOffActivity::class.java).apply {
                putExtra("KEY_ACCOUNT", account)
                putExtra("KEY_EXTERNAL_DATA", externalData)
                // Opens the activity without a transition animation.
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
        }
    }

    @Inject
    lateinit var debtOffManager: DebtOffManager

    /**
     * Created once per activity instance and bound to it, then attached to and detached from the
     * router as the activity resumes and pauses.
     */
    private val navigator by lazy {
        RouterResumeCallback(this)
    }

    /**
     * Fragments reach this component by casting their host activity, as DebtInfoFragment does.
     */
    val component: DebtOffComponent by buildComponent()

    /**
     * Created lazily on first use by handing a new DebtRouter to attach together with this
     * activity.
     */
    private val internalRouter by lazy {
        attach(this, InternalRouter())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the payment screen
        if (requestCode == 10) {
            // Whether the payment went through (RESULT_OK) is handed, under this key, to whoever listens through
            // the router.
            internalRouter.sendResult("KEY_PAYMENT_RESULT", resultCode == Activity.RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and the manager's activity reference are set before super.onCreate, because
        // fragments restored during that call may need them.
        component.inject(this)
        debtOffManager.activity = this
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply {
            // The container gets a fixed id so screens can be placed into it by that id.
            id = R.id.fragment_container
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        })

        // After recreation the restored fragments are already present, so navigating again would
        // add a second debt info screen.
        if (savedInstanceState == null) {
            internalRouter.navigateTo(
                DebtInfoScreen()
            )
        }
    }

    override fun onDestroy() {
        // Clears the reference so the manager does not keep a destroyed activity.
        debtOffManager.activity = null
        super.onDestroy()
    }

    override fun onPause() {
        // No navigator is attached while the activity is paused.
        internalRouter.removeNavigator()
        super.onPause()
    }

    override fun onResumeFragments() {
        // Reattached on every resume so navigation commands reach this activity again.
        internalRouter.setNavigator(navigator)
        super.onResumeFragments()
    }

    /**
     * Exposes the internal router to fragments through BaseRouterProvider.
     */
    override fun getRouter(): Router = internalRouter
}
