package qrdependencies

/** The QR payment switches of the remote config. */
interface RemoteConfig {
    /** The scanned code is read by the newer method, which needs no account. */
    fun isGetPaymentInfoV3Enabled(): Boolean

    /** Codes of the Sber payment system are paid too. */
    fun isSberEnabled(): Boolean
}
