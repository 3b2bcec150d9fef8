package aw0

/** The family-invite step's analytics. */
internal fun interface PlusPayUiState {
    fun trackFamilyInviteError(message: String)
}
