package payinternal

import paymentprocess.PaymentProcessFactory

/** What the pay UI's payment interactors take from the pay SDK. */
interface PaymentInteractorDependency {
    val paymentProcessFactory: PaymentProcessFactory
}
