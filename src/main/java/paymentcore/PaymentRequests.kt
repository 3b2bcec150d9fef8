package paymentcore

import com.yandex.xplat.common.ParamsMap
import com.yandex.xplat.payment.sdk.NetworkRequest2

/** The payer's payment methods that the backend keeps. */
class RawPaymentMethodsRequest : NetworkRequest2("payment_methods")

/** Starts the payment [token] for the payer: its amount and the methods it can be paid with. */
class InitializePaymentRequest(token: String) : NetworkRequest2("init_payment", ParamsMap().putString("token", token))
