package cache

/** Drops what the pay SDK keeps of the user, so that it is read again. */
internal fun interface ResetCacheInteractor {
    suspend fun resetCache()
}
