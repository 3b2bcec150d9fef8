/*
 * Adds a picked user to the chat and keeps the chat's current member guids for the picker.
 * onCreate collects the chat's data into memberGuids and, after each update, asks the view
 * controller to redraw its selection. getAdminGuids gives those guids to the picker as the ones
 * already chosen. onDestroy cancels that collection and makes a fresh scope, so a later onCreate
 * can start again.
 */
package com.yandex.messaging.ui.selectusers.behaviour

import chatactions.ChatActions
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.selectusers.RequestUserForActionViewController
import dagger.Lazy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import selectusers.SelectUsersBehaviour

/** The user picker that adds the tapped user to the chat; the chat's members show as already in and stay as they are. */
class AddToChatBehaviour(
    private val router: Router,
    private val chatActions: ChatActions,
    private val chatRequest: ChatRequest,
    private val chatInfoUseCase: ChatInfoUseCase,
    private val view: Lazy<RequestUserForActionViewController>,
) : SelectUsersBehaviour {

    private var scope = MainScope()
    private var memberGuids: Set<String> = setOf()

    override fun addAdmin(itemGuid: String) {
        // A user who is already a member is not added again, and the screen stays open.
        if (itemGuid in memberGuids) return
        chatActions.addMember(itemGuid)
        router.back()
    }

    override fun onCreate() {
        chatInfoUseCase.chatData(chatRequest).onEach { chat ->
            memberGuids = chat.members.orEmpty().toSet()
            view.get().refreshSelection()
        }.launchIn(scope)
    }

    override fun onDestroy() {
        scope.cancel()
        // A cancelled scope cannot start coroutines again, so the next onCreate needs a new one.
        scope = MainScope()
    }

    override fun getAdminGuids(): Set<String> = memberGuids
}
