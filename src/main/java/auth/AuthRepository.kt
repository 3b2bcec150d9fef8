package auth

/** The bank SDK's signed-in account. */
fun interface AuthRepository {
    /** The account's uid; null when signed out. */
    fun getUid(): Long?
}
