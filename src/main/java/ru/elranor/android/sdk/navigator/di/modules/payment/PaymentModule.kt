/*
 * Collects what the payment flow's screens share, built through a Builder that requires every
 * part. Each setter stores one value. build() checks all four with checkNotNull, so any missing
 * value throws IllegalStateException naming that field. The router is created lazily from the
 * activity on first read.
 */
package ru.elranor.android.sdk.navigator.di.modules.payment

import paymentrouting.Router
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import routing.RouterFactory

/**
 * What the payment flow's screens share: the launching intent's params, account and environment,
 * the host activity and the flow's router (kept across the host's recreation).
 */
internal class PaymentModule private constructor(
    val externalEnvironmentData: ExternalEnvironmentData,
    val paymentParams: PaymentScreenParams,
    val account: TankerSdkAccount,
    val activity: PaymentActivity,
) {
    /**
     * Created on first access, not at build time. RouterFactory.create receives the activity and a
     * fresh Router, and its result is cast to Router, which throws ClassCastException if another
     * type comes back.
     */
    val router: Router by lazy { RouterFactory.create(activity, Router()) as Router }

    class Builder {
        private var externalEnvironmentData: ExternalEnvironmentData? = null
        private var paymentParams: PaymentScreenParams? = null
        private var account: TankerSdkAccount? = null
        private var activity: PaymentActivity? = null

        fun externalEnvironmentData(data: ExternalEnvironmentData) = apply { externalEnvironmentData = data }

        fun paymentParams(params: PaymentScreenParams) = apply { paymentParams = params }

        fun account(account: TankerSdkAccount) = apply { this.account = account }

        fun activity(activity: PaymentActivity) = apply { this.activity = activity }

        /**
         * Fails on the first unset value in declaration order. For example, with both environment
         * data and account missing, the message is "externalEnvironmentData must be set".
         */
        fun build() = PaymentModule(
            checkNotNull(externalEnvironmentData) { "externalEnvironmentData must be set" },
            checkNotNull(paymentParams) { "paymentParams must be set" },
            checkNotNull(account) { "account must be set" },
            checkNotNull(activity) { "activity must be set" },
        )
    }
}
