package paymentmapping

import paymentmethods.PaymentMethodEntity

/** An SBP bank as the method a top-up is paid with. */
fun PaymentMethodEntity.SbpBank.toPaymentMethod(): PaymentMethodEntity = this
