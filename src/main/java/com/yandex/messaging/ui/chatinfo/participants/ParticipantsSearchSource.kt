package com.yandex.messaging.ui.chatinfo.participants

import com.yandex.messaging.domain.chat.ChatRole
import com.yandex.messaging.internal.entities.BusinessItem
import disposable.Disposable
import disposable.EmptyDisposable

/**
 * Where a participants list gets its rows: the chat's participants page by page with their later
 * changes (requestNext, subscribeUpdates), or a search's results (subscribe).
 */
interface ParticipantsSearchSource {
    /** A list of the participants of [roles]. */
    interface ParticipantsListener {
        val roles: List<ChatRole>

        /** All participants loaded so far. */
        fun onParticipantsChanged(participants: List<BusinessItem>) = Unit

        /** The last page is loaded. */
        fun onLoadFinished() = Unit

        /** The rows to show, then update() shows them. */
        fun setItems(items: List<BusinessItem>) = Unit

        fun update() = Unit
    }

    fun requestNext(listener: ParticipantsListener): Disposable = EmptyDisposable

    fun subscribeUpdates(listener: ParticipantsListener): Disposable = EmptyDisposable

    fun subscribe(listener: ParticipantsListener): Disposable = EmptyDisposable

    fun subscribeWithoutUpdates(listener: ParticipantsListener): Disposable = EmptyDisposable
}
