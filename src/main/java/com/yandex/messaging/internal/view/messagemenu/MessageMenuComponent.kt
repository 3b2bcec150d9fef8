package com.yandex.messaging.internal.view.messagemenu

import android.app.Activity
import com.yandex.messaging.internal.LocalMessageRef

/** The menu of one message, shown in a bottom sheet over the activity. */
internal class MessageMenuComponent(private val activity: Activity, private val source: MessageMenu.Source, val messageRef: LocalMessageRef?) {

    class Builder(private val activity: Activity) {
        private var source: MessageMenu.Source? = null
        private var messageRef: LocalMessageRef? = null

        fun source(source: MessageMenu.Source) = apply { this.source = source }

        fun messageRef(messageRef: LocalMessageRef?) = apply { this.messageRef = messageRef }

        fun build() = MessageMenuComponent(activity, checkNotNull(source) { "no menu source" }, messageRef)
    }

    class DialogHolder(val dialog: dagger.Lazy<MessageMenuDialog>)

    fun dialogHolder() = DialogHolder { MessageMenuDialog(activity, MessageMenuBrick(activity, source)) }
}
