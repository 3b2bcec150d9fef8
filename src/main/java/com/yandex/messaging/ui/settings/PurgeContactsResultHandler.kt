/*
 * Receives the outcome of a contacts purge: it restores the purge button, hides the progress view,
 * picks the finished or failed toast from the success flag and clears isPurging.
 */
package com.yandex.messaging.ui.settings

import android.view.View
import android.widget.Toast
import ru.yandex.mobile.gasstations.R

class PurgeContactsResultHandler(
    private val brick: PurgeContactsBrick
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        brick.apply {
            purgeButton.visibility = View.VISIBLE
            progressView.visibility = View.GONE
            Toast.makeText(context, if (success) R.string.purge_contacts_confirmation_finished else R.string.purge_contacts_confirmation_failed, Toast.LENGTH_SHORT)
                .show()
            isPurging = false
        }
    }
}
