package ru.elranor.android.sdk.navigator.view.views.filter

/** Switches of the fuel filter list (FilterViewModel): showSpacer puts a gap over the list. */
data class FeatureFlags(val showSpacer: Boolean = false)
