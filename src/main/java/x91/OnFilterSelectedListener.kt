package x91

/** Told when the user picks another fuel filter, before it is saved (FilterView). */
fun interface OnFilterSelectedListener {
    fun onFilterSelected()
}
