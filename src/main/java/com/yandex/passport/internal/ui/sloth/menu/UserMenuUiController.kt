/*
 * Turns the zero page of a user menu into an error screen with a back button. The progress
 * indicator is hidden, and the root, image, message and button are shown.
 */
package com.yandex.passport.internal.ui.sloth.menu

import android.view.View
import android.widget.Button
import com.yandex.passport.sloth.ui.string.SlothString
import com.yandex.passport.sloth.ui.string.SlothStringRepository

internal class UserMenuUiController(
    val ui: UserMenuUi,
    val stringRepository: SlothStringRepository,
) {

    /**
     * Returns the button so the caller can adjust it further.
     */
    fun showError(
        isConnectionLost: Boolean,
        buttonCallback: () -> Unit,
    ): Button = ui.zeroPage.run {
        root.visibility = View.VISIBLE
        progress.visibility = View.GONE
        image.visibility = View.VISIBLE
        message.visibility = View.VISIBLE
        // For example, isConnectionLost = true shows ERROR_CONNECTION_LOST, and false shows
        // ERROR_UNEXPECTED.
        message.text = stringRepository.getString(if (isConnectionLost) SlothString.ERROR_CONNECTION_LOST else SlothString.ERROR_UNEXPECTED)
        button.apply {
            visibility = View.VISIBLE
            text = stringRepository.getString(SlothString.BACK_BUTTON)
            // Each call replaces the button's previous click listener.
            setOnClickListener { buttonCallback() }
        }
    }
}
