package nativepay

/** Runs a card payment for the page. */
interface NativePaymentController
