package com.yandex.messaging.internal.view.messagemenu

import android.text.SpannableStringBuilder
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.entities.GetUrlPreviewResponse
import disposable.Disposable

/** The menu of one message: what it shows, and where its actions come from. */
internal interface MessageMenu {

    /** Sets the menu's actions and text while the menu is shown. */
    fun interface Source {
        fun subscribe(menu: ViewContract): Disposable
    }

    /** The menu's view: each action is shown while it is set, and hidden once it is set to null. */
    interface ViewContract {
        fun setDownloadAction(action: (() -> Unit)?)
        fun setHideAction(action: (() -> Unit)?)
        fun setCopyAction(action: (() -> Unit)?)
        fun setShareAction(action: (() -> Unit)?)
        fun setSelectAction(action: (() -> Unit)?)
        fun setRevoteAction(action: (() -> Unit)?)
        fun setReportAction(action: (() -> Unit)?)
        fun setBlockAuthorAction(action: (() -> Unit)?)
        fun setDeleteAction(action: (() -> Unit)?)
        fun setReplyInThreadAction(action: (() -> Unit)?)
        fun setPinAction(action: (() -> Unit)?)
        fun setCopyLinkAction(action: (() -> Unit)?)
        fun setReplyAction(action: (() -> Unit)?)
        fun setRetryAction(action: (() -> Unit)?)
        fun setForwardAction(action: (() -> Unit)?)
        fun setShowThreadAction(action: (() -> Unit)?)
        fun setEditAction(action: (() -> Unit)?)
        fun setCancelAction(action: (() -> Unit)?)

        /** The star action, named for adding or removing the star as the message [isStarred]. */
        fun setStarAction(action: (() -> Unit)?, isStarred: Boolean)

        /** The preview of the message's link. */
        fun setUrlPreview(preview: GetUrlPreviewResponse)

        /** Shows the message's [text], again each time its mentions change. */
        fun textObserver(text: SpannableStringBuilder): SpannableMessageObservable.TextObserver
    }
}
