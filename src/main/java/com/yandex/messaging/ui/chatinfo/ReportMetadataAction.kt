/*
 * Wires a click handler onto ui.report, so calling invoke only installs it. On each click the
 * metadata's complain links are tried in order, and if none is accepted, a dialog with three
 * report reasons and a cancel item is shown.
 */
package com.yandex.messaging.ui.chatinfo

import android.net.Uri
import androidx.activity.d_2
import androidx.camera.camera2.internal.l_2
import androidx.camera.core.f0_2
import com.yandex.dsl.views.onClick
import com.yandex.messaging.internal.entities.Metadata
import dialogs.ActionsDialog
import ru.yandex.mobile.gasstations.R

class ReportMetadataAction(
    private val ui: ContactInfoFragmentUi,
    private val brick: ContactInfoFragmentBrick,
    private val metadata: Metadata?
) {
    operator fun invoke() {
        ui.report.onClick {
            var complainAction: String? = null
            val actions = metadata?.complainAction
            // A null metadata or a null complain list skips the loop and goes straight to the
            // dialog.
            if (actions != null) {
                for (action in actions) {
                    // Each link is parsed as a Uri and checked with the current user id, and the
                    // first one that handle accepts stops the loop.
                    if (brick.spamChecker.handle(
                            Uri.parse(action),
                            brick.userIdProvider.get()
                        )
                    ) {
                        complainAction = action
                        break
                    }
                }
            }
            // No complain link was handled, so let the user pick a reason.
            if (complainAction == null) {
                val builder = ActionsDialog.Builder(brick.activity)
                builder.addFirstItem(R.string.messaging_sends_spam, f0_2(brick, 17))
                builder.addItem(R.string.messaging_sends_inappropriate_content, l_2(brick, 26))
                builder.addLastItem(R.string.messaging_abusive_behavior, false, d_2(brick, 15))
                builder.addCancelItem()
                builder.dialog.show()
            }
        }
    }
}
