package selection

/** A row that draws itself differently while its list is being edited. */
interface Selectable {
    fun setSelectedState(selected: Boolean)
}
