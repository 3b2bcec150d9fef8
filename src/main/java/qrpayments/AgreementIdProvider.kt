package qrpayments

/** The id of the account QR payments are made from. */
interface AgreementIdProvider {
    suspend fun agreementId(): Result<String>
}
