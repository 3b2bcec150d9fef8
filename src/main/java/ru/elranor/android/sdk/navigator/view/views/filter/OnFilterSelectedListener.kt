package ru.elranor.android.sdk.navigator.view.views.filter

/** Told when the user picks another fuel filter, before it is saved (FilterView). */
fun interface OnFilterSelectedListener {
    fun onFilterSelected()
}
