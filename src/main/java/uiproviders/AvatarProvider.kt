package uiproviders

/** The signed-in user's avatar address, if there is one. */
fun interface AvatarProvider {
    suspend fun getAvatarUrl(): String?
}
