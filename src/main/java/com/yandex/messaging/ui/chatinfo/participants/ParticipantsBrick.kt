/*
 * Hosts the chat participants screen by placing a search input brick and a participants list brick
 * into the UI slots, then logging the screen view. The search query flow is collected twice. The
 * first collector toggles a progress indicator at once. The second, debounced by 500 ms, starts or
 * cancels a search job on the list brick's search manager and swaps the list between the members
 * and search adapters. The injected manager's onUpdate hook hides the progress, and that manager
 * is disposed together with the brick scope.
 */
package com.yandex.messaging.ui.chatinfo.participants

import logging.ViewShownLogger
import androidx.core.view.isVisible
import brick.BrickBase
import chatparticipants.ParticipantsSearchDisposable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.suspend.disposeWith
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import screen.ScreenUi
import dagger.Lazy

internal class ParticipantsBrick @Inject constructor(
    private val ui: ParticipantsUi,
    private val chatRequest: ChatRequest,
    private val viewShownLogger: ViewShownLogger,
    private val participantsSearchBrick: Lazy<ChatParticipantsSearchInputBrick>,
    private val participantsBrick: Lazy<ChatParticipantsBrick>,
    private val searchManager: Lazy<ChatParticipantsSearchManager>
) : BrickBase() {

    override fun getScreenUi(): ScreenUi = ui

    override fun onBrickAttach() {
        super.onBrickAttach()
        ui.hiddenSlot.insert(participantsSearchBrick.get())
        ui.listSlot.insert(participantsBrick.get())

        viewShownLogger.log(ui.rootView(), "chat_participants", chatRequest.toString())

        val participantSearchBrick = participantsSearchBrick.get()

        // Progress appears as soon as a non-null query arrives, before the debounce elapses, and a
        // null query hides it right away.
        brickScope.launch {
            participantSearchBrick.searchQuery
                .collect {
                    participantSearchBrick.progress.isVisible = it != null
                }
        }

        brickScope.launch {
            participantSearchBrick.searchQuery.debounce(500L).collect {
                val searchBrick = participantsBrick.get()
                val manager = searchBrick.searchManager.get()

                // An unchanged query starts no new search; it only invokes onUpdate, if one is
                // set.
                if (manager.query == it) {
                    manager.onUpdate?.invoke()
                } else {
                    manager.query = it
                    // Any running search for the previous query is cancelled and cleared before
                    // the new query is handled.
                    manager.searchJob?.cancel()
                    manager.searchJob = null
                    // A null query means the search was cleared, so items are emptied and
                    // listeners notified without launching a job.
                    if (it == null) {
                        manager.updateItems(emptyList())
                        manager.notifyListeners()
                    } else {
                        manager.searchJob = manager.scope.launch { setSearchQuery(manager, it) }
                    }
                }

                // The adapter switch runs on every debounced emission, even when the query did not
                // change.
                if (it == null) {
                    searchBrick.switchListAdapter(searchBrick.membersAdapter)
                } else {
                    searchBrick.switchListAdapter(searchBrick.searchAdapter)
                    searchBrick.searchAdapter.refresh()
                }
            }
        }

        val manager = searchManager.get()
        manager.onUpdate = { participantSearchBrick.progress.isVisible = false }

        // Ties the manager's disposal to the brick scope, so it ends when the brick's coroutines
        // do.
        ParticipantsSearchDisposable(manager)
            .disposeWith(brickScope)
    }

}
