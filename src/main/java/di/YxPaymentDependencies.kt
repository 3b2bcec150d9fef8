package di

import observables.YxPaymentsObservables

/** What the payment kit's screens share with its manager. */
object YxPaymentDependencies {
    val yxPaymentsObservables = YxPaymentsObservables()
}
