/*
 * Function object that forwards each chosen option to the brick's onOptionSelected.
 */
package com.yandex.messaging.ui.settings

class SelectSettingsItemBrickOptionHandler<T>(
    private val receiver: SelectSettingsItemBrick<T>
) : (T) -> Unit {
    override fun invoke(option: T) {
        receiver.onOptionSelected(option)
    }
}
