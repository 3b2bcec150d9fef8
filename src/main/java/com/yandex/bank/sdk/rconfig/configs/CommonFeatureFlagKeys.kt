package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Types
import com.yandex.bank.sdk.rconfig.CommonExperiment
import com.yandex.bank.sdk.rconfig.ExperimentApplyType
import experiments.ExperimentFlag

/** The SDK's on/off features that screens ask for by key: the top-up screen's, off unless the config turns them on. */
object CommonFeatureFlagKeys {
    /** The code-confirmation screen counts down to when another code may be asked for. */
    val CODE_CONFIRMATION_TIMER = commonFeatureFlag("bank_code_confirmation_timer", enabled = true)
    val SELECT_PAYMENT_METHOD = flag("bank_topup_select_payment_method")
    val AUTO_TOPUP = flag("bank_auto_topup")
    val KEEP_UNBOUND_SELECTION = flag("bank_topup_keep_unbound_selection")
    val AUTO_TOPUP_WIDGET = flag("bank_auto_topup_widget")
    val ENABLE_PAY_WITH_ID_PAYMENT_METHOD = flag("bank_pay_with_id_payment_method")
    val REGISTRATION_STATUS_V2 = flag("bank_registration_status_v2")

    private fun flag(key: String) = ExperimentFlag(
        key = key,
        type = Types.newParameterizedType(CommonExperiment::class.java, CommonFeatureFlag::class.java),
        defaultValue = CommonExperiment(CommonFeatureFlag(false), ExperimentApplyType.LATEST)
    )
}
