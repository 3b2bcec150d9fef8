/*
 * Hosts the order history screens. The activity sets up a themed toolbar, reads optional
 * OrderHistoryArguments from its intent and passes them with the router to OrderHistoryViewModel,
 * which opens the start screens. Toolbar back, system back and navigation all go through the
 * router, which is paused in onPause and resumed against the fragment container in
 * onResumeFragments.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history

import android.app.Activity
import android.os.Build
import android.os.Bundle
import base.BaseActivity
import kotlinx.android.synthetic.main.tanker_activity_base_themed.*
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import navigation.RouterResumeCallback
import orderhistory.OrderHistoryRouterImpl
import retained.attach
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.yandex.mobile.gasstations.R
import viewmodels.getViewModel

class OrderHistoryActivity : BaseActivity(), BaseRouterProvider {

    private val tankerSdk = TankerSdk

    /**
     * Created on first use. It must stay declared above historyRouter, because that property's
     * delegate reads this field while the activity is being constructed and would find it null
     * otherwise.
     */
    private val routerLazy = lazy {
        attach(this, OrderHistoryRouterImpl())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tanker_activity_base_themed)
        tankerToolbarActivity.title = getString(R.string.title_activity_history)
        tankerToolbarActivity.onBackClick  = { historyRouter.goBack() }
        val router = historyRouter
        // Null when the intent has no extras or the stored value is not OrderHistoryArguments; API
        // 33 and later use the typed getSerializable.
        val arguments = intent.extras?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializable("KEY_ARGUMENTS", OrderHistoryArguments::class.java)
            } else {
                @Suppress("DEPRECATION")
                this.getSerializable("KEY_ARGUMENTS") as? OrderHistoryArguments
            }
        }
        getViewModel(
            this,
            OrderHistoryViewModel::class.java,
            OrderHistoryViewModel.OrderHistoryViewModelFactory(this, router, arguments),
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Reports the closed history screen once the activity is really finishing.
        if (isFinishing) {
            tankerSdk.paymentSessionFactory.sendResult("KEY_ORDER_HISTORY_RESULT", Unit)
        }
    }

    override fun finish() {
        // Every finish reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onPause() {
        historyRouter.pause()
        super.onPause()
    }

    override fun onResumeFragments() {
        historyRouter.onResume(RouterResumeCallback(this, R.id.fragment_container))
        super.onResumeFragments()
    }

    private val historyRouter: OrderHistoryRouter by routerLazy

    override fun getRouter(): Router = historyRouter as OrderHistoryRouterImpl

    /**
     * Super is not called, so the router decides what to pop or whether to close.
     */
    override fun onBackPressed() {
        historyRouter.goBack()
    }
}
