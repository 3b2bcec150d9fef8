package passport

/** The signed-in account's public data. */
fun interface BankPassportDataProvider {

    suspend fun getPassportData(uid: Long): Result<PassportData>

    data class PassportData(val avatarUrl: String?)
}
