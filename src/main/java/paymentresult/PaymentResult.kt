package paymentresult

import com.yandex.xplat.payment.sdk.NewCard

/** The new card a payer chose to pay with, or null while the form is not valid. */
class PaymentResult(val card: NewCard?)
