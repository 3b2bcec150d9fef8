package ix0

/** Runs the offer's checkout screens instead of paying silently. */
internal fun interface StartCheckoutFlowInteractor {
    suspend fun startCheckoutFlow()
}
