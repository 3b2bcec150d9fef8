/*
 * Does nothing when the filter settings change.
 */
package ru.yandex.mobile.gasstations.view.main

internal object FilterSettingsChangedAction : () -> Unit {
    override fun invoke() = Unit
}
