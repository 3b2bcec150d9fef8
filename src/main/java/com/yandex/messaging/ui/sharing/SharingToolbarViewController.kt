/*
 * Drives the sharing screen's toolbar: on construction it sets the short logo on the icon and
 * picks a share title from the send action. Afterwards it switches between a progress state and a
 * message state in two ways: setProgressVisible swaps which views show, and updateTitle sets the
 * message text and runs or hides a lazily created animated drawable beside it.
 */
package com.yandex.messaging.ui.sharing

import android.app.Activity
import args.SharingArguments
import com.yandex.messaging.SendAction
import com.yandex.messaging.contacts.sync.SyncContactStateObservable
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import drawables.AnimatedDrawable
import format.CountFormatter
import views.ImageViewHelper

internal class SharingToolbarViewController(
    private val ui: SharingToolbarUi,
    arguments: SharingArguments,
    private val activity: Activity,
    private val syncContactStateObservable: SyncContactStateObservable
) {
    /**
     * Created on first access and then reused; a null result from create is kept as well, so
     * callers must handle null.
     */
    private val progressDrawable: Lazy<AnimatedDrawable?> = lazy {
        AnimatedDrawable.create(this.activity, ru.yandex.mobile.gasstations.R.drawable.msg_anim_connection_progress_simple)
    }
    private val shareText: String

    @JvmField
    var listener: AuthorizedComponent.Listener? = null

    fun getProgressDrawable(): AnimatedDrawable? {
        return this.progressDrawable.value
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE: in progress only the icon shows, otherwise the
     * message and controls show and the icon leaves the layout.
     */
    fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            this.ui.icon.setVisibility(0)
            this.ui.message.setVisibility(8)
            this.ui.controls.view.setVisibility(8)
        } else {
            this.ui.icon.setVisibility(8)
            this.ui.message.setVisibility(0)
            this.ui.controls.view.setVisibility(0)
        }
    }

    init {
        ImageViewHelper.setImage(this.ui.icon, ru.yandex.mobile.gasstations.R.drawable.msg_logo_short)
        val data = arguments.data
        // The plural quantity is capped at 1000 while the shown count is the full size, so for
        // 1500 messages the form for 1000 is chosen and CountFormatter formats 1500.
        this.shareText = when (data.action) {
            SendAction.FORWARD -> this.activity.resources.getQuantityString(
                ru.yandex.mobile.gasstations.R.plurals.forward_messages_text,
                Math.min(1000, data.messages.size),
                CountFormatter.format(data.messages.size)
            )
            SendAction.SHARE, SendAction.NO_ACTION -> this.activity.getString(ru.yandex.mobile.gasstations.R.string.share_message)
        }
    }

    companion object {
        @JvmStatic
        fun SharingToolbarViewController.updateTitle(text: String, showProgress: Boolean) {
            val drawable = getProgressDrawable()
            if (showProgress) {
                drawable?.start()
            } else {
                drawable?.stop()
            }
            // The progress indicator is shown next to the title only while in progress.
            val progressDrawable = if (showProgress) getProgressDrawable() else null
            ui.message.setText(text)
            ui.message.setCompoundDrawablesWithIntrinsicBounds(progressDrawable, null, null, null)
        }
    }
}
