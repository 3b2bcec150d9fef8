package homestate

/** What the home's web views are opened with: the state loaded for the host's user. */
data class PlusHomeState(val loaded: Boolean) {
    companion object {
        /** Used while no state has been loaded. */
        val DEFAULT = PlusHomeState(loaded = false)
    }
}
