/*
 * Wires the wallet screen's dependencies into a WalletView. A Builder collects the context, router
 * and activity. The component creates its wallet and action services once each, on first use, and
 * inject gives every view those same instances plus a TipsStorage made new for each call.
 */
package wallet

import actions.ActionService
import android.content.Context
import ru.elranor.android.sdk.navigator.di.components.wallet.WalletComponent
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import androidx.fragment.app.FragmentActivity
import ru.elranor.navigation.Router
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletView
import tips.TipsStorage

/** The wallet screen's component, wired by hand. */
internal class DaggerWalletComponent private constructor(
    override val context: Context,
    override val router: Router,
    private val walletActivity: FragmentActivity,
) : WalletComponent {

    /**
     * Lazy, so it is created on first use and then shared by every view this component injects.
     */
    override val walletService by lazy { WalletService() }

    override val actionService by lazy { ActionService(context) }

    override fun inject(view: WalletView) {
        // A new storage on every inject, unlike the two shared services.
        view.tipsStorage = TipsStorage(context)
        view.walletService = walletService
        view.actionService = actionService
    }

    class Builder {
        private var context: Context? = null
        private var router: Router? = null
        private var walletActivity: FragmentActivity? = null

        fun context(context: Context) = apply { this.context = context }

        fun router(router: Router) = apply { this.router = router }

        fun walletActivity(activity: FragmentActivity) = apply { walletActivity = activity }

        /**
         * Throws IllegalStateException for the first unset value, checked in the order context,
         * router, activity.
         */
        fun build(): WalletComponent = DaggerWalletComponent(
            checkNotNull(context) { "context must be set" },
            checkNotNull(router) { "router must be set" },
            checkNotNull(walletActivity) { "walletActivity must be set" },
        )
    }

    companion object {
        fun builder() = Builder()
    }
}
