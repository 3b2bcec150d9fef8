package nativepay

/** Runs a Google Play payment for the page. */
interface InAppPaymentController
