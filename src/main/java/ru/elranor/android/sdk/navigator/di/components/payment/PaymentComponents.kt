package ru.elranor.android.sdk.navigator.di.components.payment

import paymentrouting.Router
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams

/** The payment flow's graph, one per PaymentActivity. */
internal interface PaymentComponent {
    val router: Router
    val params: PaymentScreenParams
    val account: TankerSdkAccount
    val externalEnvironmentData: ExternalEnvironmentData
}
