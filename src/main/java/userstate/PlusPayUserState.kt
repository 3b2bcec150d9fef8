package userstate

/** The signed-in user as the pay screens show them. */
data class PlusPayUserState(val uid: Long, val isPlusUser: Boolean, val avatarUrl: String?)

/** Loads the signed-in user's state, kept until [reset] (on an account change) or a forced load. */
interface PlusPayUserStateProvider {
    suspend fun getUserState(forced: Boolean = false): PlusPayUserState?

    fun reset()
}
