package providers

/** The signed-in session's id, the key that payments are signed with; null when there is no session. */
interface AuthProvider {
    fun getSessionUuid(): String?
}
