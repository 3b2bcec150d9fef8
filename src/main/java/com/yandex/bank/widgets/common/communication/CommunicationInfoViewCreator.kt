/*
 * Inflates the info item layout without attaching it to parent. It then looks up description,
 * image and title in that order and wraps them, with the root, in a
 * CommunicationFullScreenInfoItemBinding. If a lookup returns null, missingId holds that view's ID
 * and a NullPointerException naming the resource is thrown.
 */
package com.yandex.bank.widgets.common.communication

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.CommunicationFullScreenInfoItemBinding
import ru.yandex.mobile.gasstations.R

internal val CommunicationInfoViewCreator = creator@{ layoutInflater: LayoutInflater, parent: ViewGroup ->
    val root = layoutInflater.inflate(
        R.layout.bank_sdk_communication_full_screen_info_item,
        parent,
        false
    )
    // Views are looked up one by one so that the first missing one is reported
    var missingId = R.id.description
    val description = j8.d_2.w0(root, R.id.description) as TextView?
    if (description != null) {
        missingId = R.id.image
        val image = j8.d_2.w0(root, R.id.image) as ImageView?
        if (image != null) {
            // The title ID comes from a different library's R class than the other two IDs.
            missingId = com.yandex.passport.R.id.title
            val title = j8.d_2.w0(root, com.yandex.passport.R.id.title) as TextView?
            if (title != null) {
                return@creator CommunicationFullScreenInfoItemBinding(
                    root as ConstraintLayout,
                    description,
                    image,
                    title
                )
            }
        }
    }
    // getResourceName turns the ID into a "package:type/entry" name for the message.
    val resourceName = root.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
}
