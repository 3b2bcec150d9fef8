package hostpay

/** Told how a payment that the host runs ended. */
interface HostPayListener {
    fun onPaymentCompleted()

    fun onPaymentCancelled()

    fun onClose()
}
