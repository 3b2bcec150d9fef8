/*
 * Hosts the MasterPass screens in one activity whose behaviour is set by the mode in its launch
 * intent. On first creation it asks the router to open the card-bind, link-account or verification
 * screen for that mode. The router is built lazily from the phone and mode in the same intent.
 * Pressing back or tapping the root view reports cancellation of the active flow to the router.
 * The router holds a navigator only between onResumeFragments and onPause.
 */
package ru.elranor.android.masterpass.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import base.BaseActivity
import extensions.bindRouter
import extensions.setOnClick
import ru.elranor.navigation.ActivityNavigator
import routing.MasterPassRouter
import ru.elranor.android.sdk.navigator.data.network.exception.MasterPassException
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.yandex.mobile.gasstations.R
import utils.statusBarHeight

class MasterPassActivity : BaseActivity() {

    companion object IntentFactory {
        private const val EXTRA_USER_PHONE = "EXTRA_USER_PHONE"
        private const val EXTRA_MODE = "EXTRA_MODE"
        private const val EXTRA_VERIFICATION_TYPE = "EXTRA_VERIFICATION_TYPE"

        /**
         * The verification type is optional, but without it VerifyAccount mode opens no screen in
         * onCreate.
         */
        fun createIntent(
            context: Context,
            phone: String,
            mode: MasterPassMode,
            verificationType: MasterPass.VerificationType? = null
        ): Intent {
            val intent = Intent(context, MasterPassActivity::class.java)
            intent.putExtra(EXTRA_USER_PHONE, phone)
            intent.putExtra(EXTRA_MODE, mode)
            intent.putExtra(EXTRA_VERIFICATION_TYPE, verificationType)
            return intent
        }
    }

    /**
     * The intent must carry EXTRA_MODE, which createIntent always puts.
     */
    private val mode: MasterPassMode by lazy { intent.getSerializableExtra(EXTRA_MODE) as MasterPassMode}
    /**
     * This needs a non-null EXTRA_USER_PHONE, which createIntent supplies, and the router is
     * created on first use.
     */
    val router: MasterPassRouter by lazy {
        bindRouter(
            this,
            MasterPassRouter(
                phone = intent.getStringExtra(EXTRA_USER_PHONE)!!,
                mode = mode
            )
        )
    }

    /**
     * CardBind and VerifyAccount report a UserCancelled failure, LinkAccount only finishes its
     * flow, and any other mode does nothing.
     */
    private fun cancelCurrentFlow() {
        when (mode) {
            MasterPassMode.CardBind -> router.finishCardBind(Result.failure(MasterPassException.UserCancelled))
            MasterPassMode.LinkAccount -> router.finishLinkAccount()
            MasterPassMode.VerifyAccount -> router.finishVerification(Result.failure(MasterPassException.UserCancelled))
            else ->  Unit
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancelCurrentFlow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_master_pass)
        // This is skipped when restoring state, so a recreated activity does not open its first
        // screen a second time.
        if (savedInstanceState == null) {
            when (mode) {
                MasterPassMode.CardBind -> {
                    router.openCardBind()
                }

                MasterPassMode.LinkAccount -> {
                    router.openLinkAccount()
                }

                // If the verification type is missing or has the wrong type, no screen is opened.
                MasterPassMode.VerifyAccount -> {
                    (intent.getSerializableExtra(EXTRA_VERIFICATION_TYPE) as? MasterPass.VerificationType)
                        ?.let { router.openVerification(it) }
                }

                else -> Unit
            }
        }
        // Top padding equal to the status-bar height keeps the content below the status bar.
        findViewById<RelativeLayout>(R.id.rootView).setPadding(0, statusBarHeight(resources), 0, 0)
        findViewById<RelativeLayout>(R.id.rootView).setOnClick {
            cancelCurrentFlow()
            finish()
        }
    }

    /**
     * The navigator is detached before pausing so the router does not navigate through a paused
     * activity. It is reattached in onResumeFragments.
     */
    override fun onPause() {
        router.removeNavigator()
        super.onPause()
    }

    override fun onResumeFragments() {
        router.setNavigator(ActivityNavigator(this, R.id.masterPassContainer))
        super.onResumeFragments()
    }
}
