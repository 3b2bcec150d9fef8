/*
 * Shows a chat's participants in a bottom-up RecyclerView whose adapter can be swapped between the
 * member list and search results. On attach it binds both adapters from combined chat-info and
 * admin flows and refreshes the visible rows. It also listens for privacy restrictions and turns
 * change-member errors into alert dialogs. Detach refreshes the current adapter and unregisters
 * the listener. When fragmentScope is cancelled, the rows of whichever adapter is current at that
 * moment drop their subscription and close their title controller.
 */
package com.yandex.messaging.ui.chatinfo.participants

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.GetChatAdminsUseCase
import com.yandex.messaging.internal.authorized.ChangeChatMemberErrorsObservable
import com.yandex.messaging.internal.entities.chatcreate.AddRemoveUserError
import com.yandex.messaging.navigation.MessengerFragmentScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import participantslist.DividerItemDecoration
import participantslist.ParticipantsAdapter
import participantslist.ParticipantsListAdapter
import participantslist.SearchResultsAdapter
import com.yandex.messaging.internal.net.PrivacyApiRestrictions
import com.yandex.messaging.internal.net.PrivacyApiRestrictions.PrivacyApiRestrictionsListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.awaitCancellation
import ru.yandex.mobile.gasstations.R
import chatinfo.ChatInfoUseCase
import dagger.Lazy

/**
 * Acts as its own PrivacyApiRestrictionsListener, so a restriction reported while attached
 * surfaces as a toast from onUsersNotAdded.
 */
internal class ChatParticipantsBrick(
    private val activity: Activity,
    private val chatRequest: ChatRequest,
    private val getChatInfoUseCase: ChatInfoUseCase,
    private val getChatAdminsUseCase: GetChatAdminsUseCase,
    val membersAdapter: ParticipantsAdapter,
    val searchAdapter: SearchResultsAdapter,
    private val privacyApiRestrictionsObservable: PrivacyApiRestrictions,
    private val changeChatMemberErrorsObservable: ChangeChatMemberErrorsObservable,
    val searchManager: Lazy<ChatParticipantsSearchManager>,
    fragmentScope: MessengerFragmentScope,
) : Brick(), PrivacyApiRestrictionsListener {

    private val view = inflate<View>(activity, R.layout.msg_b_chat_participants)
    private val recyclerView: RecyclerView = view.findViewById(R.id.participants_recycler)
    /**
     * The adapter set on the recycler and the one that attach, detach and final cleanup act on;
     * change it only through switchListAdapter so the recycler stays in sync.
     */
    private var listAdapter: ParticipantsListAdapter = membersAdapter

    override fun getView(): View {
        return view
    }

    override fun onBrickAttach() {
        super.onBrickAttach()

        // combine waits until both flows have emitted once, then rebinds on every new value from
        // either; both adapters are bound even though only one is shown, so a later switch
        // displays current data.
        getChatInfoUseCase.getChatInfo(chatRequest)
            .combine(
                getChatAdminsUseCase.getChatAdmins(chatRequest)
            ) { chatInfo, admins ->
                membersAdapter.bind(chatInfo, admins)
                searchAdapter.bind(chatInfo, admins)
            }
            .launchIn(brickScope())

        // Rows can be null, hence the safe call.
        listAdapter.rows
            .forEach { row ->
                row?.refresh()
            }

        // Must stay paired with removeListener in onBrickDetach, or the brick keeps receiving
        // callbacks after it leaves the screen.
        privacyApiRestrictionsObservable.observable.addListener(this)

        changeChatMemberErrorsObservable.errors
            .onEach { error ->
                val userName = error.user.displayName
                val groupsNumber = error.groupsIds.size
                val departmentsNumber = error.departmentsIds.size
                // The count comes from the id lists, while the names come from the resolved groups
                // and departments, capped at three.
                val groupsCount = groupsNumber + departmentsNumber
                val groupNames = (error.groups.map { "«${it.name}»" } +
                    error.departments.map { "«${it.name}»" })
                    .take(3)

                // With 2 group ids and 3 department ids, groupsCount is 5. If no names resolved,
                // this gives the plural count form for 5. With 4 names, 3 are shown and the "more"
                // string adds 2. With 3 or fewer names and no extra ids, the names are listed in
                // the plural form sized by their number.
                val userInGroups =
                    if (groupNames.isEmpty()) {
                        activity.resources.getQuantityString(
                            R.plurals.user_in_groups_count,
                            groupsCount, groupsCount
                        )
                    } else if (groupsCount > groupNames.size) {
                        activity.getString(
                            R.string.user_in_groups_more, groupNames.joinToString(", "),
                            groupsCount - groupNames.size
                        )
                    } else {
                        activity.resources.getQuantityString(
                            R.plurals.user_in_groups,
                            groupNames.size,
                            groupNames.joinToString(", ")
                        )
                    }

                val title: Int
                val message: String
                // Only this error code gets the "removed as member" wording; every other code
                // falls back to the generic group error.
                if (error.code == "user_in_group_removed_as_member") {
                    title = R.string.user_in_group_removed_as_member_error_title
                    message = activity.getString(
                        R.string.user_in_group_removed_as_member_error_message,
                        userName,
                        userInGroups
                    )
                } else {
                    title = R.string.user_in_group_error_title
                    message = activity.getString(R.string.user_in_group_error_message,
                        userName,
                        userInGroups
                    )
                }
                // Each emitted error opens its own dialog; the null listener means OK only
                // dismisses it.
                AlertDialog.Builder(
                    activity,
                    R.style.Messaging_AlertDialog
                )
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.messaging_button_ok_text, null)
                    .show()
            }
            .launchIn(brickScope())
    }


    fun onBrickDestroy() = Unit

    override fun onBrickDetach() {
        super.onBrickDetach()
        // Refreshes whichever adapter is current at detach, not necessarily membersAdapter.
        listAdapter.refresh()
        privacyApiRestrictionsObservable.observable.removeListener(this)
    }

    override fun onUsersNotAdded(notAddedUsers: Array<out AddRemoveUserError>) {
        Toast.makeText(activity, R.string.group_chat_privacy_restriction, Toast.LENGTH_LONG).show()
    }

    fun switchListAdapter(newAdapter: ParticipantsListAdapter) {
        // Swapping to the same instance returns early, so no refresh or re-set of the adapter
        // happens.
        if (listAdapter === newAdapter) {
            return
        }
        // Only when DebugFlags.enabled are the outgoing adapter refreshed and the incoming rows
        // refreshed; otherwise the swap just replaces the recycler's adapter.
        if (DebugFlags.enabled) {
            listAdapter.refresh()
        }
        listAdapter = newAdapter
        recyclerView.adapter = listAdapter
        if (DebugFlags.enabled) {
            listAdapter.rows
                .forEach { row -> row?.refresh() }
        }
    }

    init {
        recyclerView.run {
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(view.context).apply {
                // The first item is placed at the bottom of the list.
                reverseLayout = true
            }
            addItemDecoration(DividerItemDecoration(activity))
            adapter = listAdapter
        }
        // The coroutine only suspends until fragmentScope is cancelled; the finally block then
        // runs the cleanup once, reading listAdapter at that moment.
        fragmentScope.launch {
            try {
                awaitCancellation()
            } finally {
            // Release the rows' resources and title controllers of the current adapter
            listAdapter.rows
                .forEach { row ->
                    if (row != null) {
                        row.subscription = null
                        val titleAdapter = row.titleAdapter
                        titleAdapter.controller?.close()
                        titleAdapter.controller = null
                    }
                }
            }
        }
    }
}
