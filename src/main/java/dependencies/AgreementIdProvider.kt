package dependencies

/** The id of the account transfers are made from; null when it cannot be had. */
interface AgreementIdProvider {
    suspend fun agreementId(): String?
}
