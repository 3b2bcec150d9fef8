package removal

/** A row that offers its removal while its list is in edit mode. */
interface RemoveModeAware {
    fun setRemoveMode(isRemoveMode: Boolean)
}
