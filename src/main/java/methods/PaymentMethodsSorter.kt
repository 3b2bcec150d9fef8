package methods

/** The order of the payment methods: the payment SDK's method list keeps the backend's. */
class PaymentMethodsSorter
