/*
 * Suspending action that opens a single-choice dialog over the brick's options and current value,
 * using the theme-choice title, and routes the chosen option back through
 * SelectSettingsItemBrickOptionHandler.
 */
package com.yandex.messaging.ui.settings

import ru.yandex.mobile.gasstations.R

class SelectSettingsItemBrickDialogAction<T>(
    private val brick: SelectSettingsItemBrick<T>
) {
    suspend operator fun invoke() {
        brick.dialogs.showSingleChoice(
            R.string.profile_theme_choice_title,
            brick.options,
            brick.current(),
            SelectSettingsItemBrickOptionHandler(brick)
        )
    }
}
