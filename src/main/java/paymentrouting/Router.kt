package paymentrouting

/**
 * The router of the payment flow (PaymentActivity): its screens open on it, and it carries their
 * results.
 */
open class Router : ru.elranor.navigation.Router()
