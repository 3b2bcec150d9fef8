/*
 * Assembles a message menu dialog from a menu source, an optional message ref and optional
 * timeline actions. The Builder collects the source and the ref. dialogHolder hands out a holder
 * that builds the dialog on first use, with its MessageMenuBrick and, when timeline actions exist,
 * a reactions chooser.
 */
package com.yandex.messaging.internal.view.messagemenu

import android.app.Activity
import chooser.ReactionsAdapter
import chooser.ReactionsChooserObservable
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.authorized.AuthorizedObservable
import com.yandex.messaging.internal.entities.BackendConfig
import com.yandex.messaging.internal.view.messagemenu.reactionschooser.ReactionsChooserBrick
import kotlinx.coroutines.MainScope
import reactions.ReactionsComposer
import reactions.ReactionsConfigObservable
import timeline.TimelineActions

/** The menu of one message, shown in a bottom sheet over the activity; with [reactions], the reactions of its chat over the actions. */
internal class MessageMenuComponent(
    private val activity: Activity,
    private val source: MessageMenu.Source,
    val messageRef: LocalMessageRef?,
    private val reactions: TimelineActions?,
) {

    class Builder(private val activity: Activity, private val reactions: TimelineActions? = null) {
        private var source: MessageMenu.Source? = null
        private var messageRef: LocalMessageRef? = null

        fun source(source: MessageMenu.Source) = apply { this.source = source }

        fun messageRef(messageRef: LocalMessageRef?) = apply { this.messageRef = messageRef }

        /**
         * Throws IllegalStateException with "no menu source" if source() was not called;
         * messageRef may stay null.
         */
        fun build() = MessageMenuComponent(activity, checkNotNull(source) { "no menu source" }, messageRef, reactions)
    }

    class DialogHolder(val dialog: dagger.Lazy<MessageMenuDialog>)

    /**
     * The holder builds the dialog on its first get and reuses it afterwards; each dialogHolder
     * call gets its own cached dialog.
     */
    fun dialogHolder() = lazy { MessageMenuDialog(activity, MessageMenuBrick(activity, source, reactions?.let(::reactionsChooser))) }
        .let { cached -> DialogHolder { cached.value } }

    private fun reactionsChooser(actions: TimelineActions): ReactionsChooserBrick {
        val profile = actions.actions.profile
        val authorized = AuthorizedObservable(profile.userComponentHolder, profile.cacheStorage(), actions.chatRequest.id())
        // A new main-thread scope for each chooser, shared by its config observable and its
        // chooser observable.
        val scope = MainScope()
        // The config observable gets its backend config from BackendConfig.getDefault().
        return ReactionsChooserBrick(
            activity, ReactionsConfigObservable({ BackendConfig.getDefault() }, authorized, scope), ReactionsAdapter(),
            ReactionsChooserObservable(messageRef, authorized, scope), actions, ReactionsComposer(),
        )
    }
}
