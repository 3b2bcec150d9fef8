package paymentmethods

/** The host's card choice for the SDK's card payments. */
interface PaymentMethodsFacade
