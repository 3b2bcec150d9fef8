/*
 * Builds a composite participants list with a title row, a user list and a participants row,
 * stacked in that order, each taking its own view types from the shared generator. Participants
 * arrive from ParticipantsProvider through listener callbacks, and each batch is turned into user
 * list items. A load request from the participants row starts at most one pending load at a time.
 * onBrickAttach subscribes to the provider and tracks the current user, so tapping one's own row
 * opens the own-profile screen. onBrickDetach clears the provider and closes both subscriptions,
 * and a reset removes the participants row.
 */
package com.yandex.messaging.ui.chatinfo.participants

import android.util.Range
import c50.currentUserFlow
import c90.Formatter
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.UserStore
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.storage.CurrentUser
import com.yandex.messaging.metrica.MetricaSource
import com.yandex.messaging.navigation.Navigator
import com.yandex.messaging.ui.userlist.UserListAdapter
import com.yandex.messaging.ui.userlist.UserListConfiguration
import ec0.RowFactory
import ec0.ViewTypeGenerator
import g60.ResourceProvider
import gd0.UserListComponent
import gd0.UserListListener
import hd0.UserItemProvider
import ii.Subscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ti.CompositeAdapter
import vi.TitleProvider
import wb0.UserProfileArguments
import wc0.OwnProfileArguments

internal class GroupWithTitleAdapter(
    private val userListFactory: UserListComponent.UserListFactory,
    override val participantGuids: Array<String>,
    titleTypeOffset: Int,
    viewTypeGenerator: ViewTypeGenerator,
    nameProvider: UserItemProvider,
    avatarProvider: UserItemProvider,
    private val participantsProvider: ParticipantsProvider,
    request: ChatRequest,
    resourceProvider: ResourceProvider,
    formatter: Formatter,
    rowFactory: RowFactory,
    private val titleProvider: TitleProvider,
    permissionManager: PermissionManager,
    private val navigator: Navigator,
    private val dataScope: UserStore
) : CompositeAdapter(), ParticipantsProvider.Listener, ParticipantsAdapter.Listener {

    private val userListAdapter: UserListAdapter

    private val titleRowAdapter: TitleRowAdapter

    private val participantsAdapter: ParticipantsAdapter

    /**
     * Set from the current user flow while attached. It is null until the first emission, and
     * until then every selected user opens the other-user profile.
     */
    private var currentUser: CurrentUser? = null

    /**
     * Non-null while a loadMore request is pending. It is cleared when participants change or
     * reset, which lets the next load request through.
     */
    private var loadSubscription: Subscription? = null
    private var attachSubscription: Subscription? = null

    init {
        // Each adapter takes its offset from the generator in turn, so the call order here fixes
        // which view types belong to which adapter.
        val userViewTypeOffset = viewTypeGenerator.next()
        val listener = object : UserListListener {
            override fun onCleared() {
            }

            // Only user items react, and comparing with the current user's guid chooses between
            // the own-profile screen and a user profile.
            override fun onItemSelected(item: BusinessItem) {
                if (item is BusinessItem.User) {
                    val source = MetricaSource.Participants
                    if (currentUser?.guid == item.guid) {
                        navigator.openOwnProfile(OwnProfileArguments(source))
                    } else {
                        navigator.openUserProfile(UserProfileArguments(source, null, item.guid))
                    }
                }
            }

            override fun onItemCheckChanged(item: BusinessItem, checked: Boolean) {
            }
        }
        userListAdapter = userListFactory.create(
            UserListConfiguration(
                typeOffset = userViewTypeOffset,
                mode = UserListConfiguration.Mode.Menu,
                isLowEnd = true,
                nameProvider = nameProvider,
                avatarProvider = avatarProvider,
            )
        )
            .withListener(listener)
            .withPermissions(permissionManager)
            .build()
            .createAdapter()

        val titleViewType = viewTypeGenerator.next()
        // The title row receives a range running from the user list's offset to 100 beyond it, for
        // example 40 to 140 when the offset is 40.
        titleRowAdapter = TitleRowAdapter(
            titleViewType,
            Range.create(userViewTypeOffset, userViewTypeOffset + 100),
            titleTypeOffset,
            request,
            resourceProvider,
            formatter,
            rowFactory,
            titleProvider
        )

        val typeOffset = viewTypeGenerator.next()
        participantsAdapter = ParticipantsAdapter(typeOffset, listener = this)

        // The add order sets the on-screen order: title first, then users, then the participants
        // row.
        addAdapter(titleRowAdapter)
        addAdapter(userListAdapter)
        addAdapter(participantsAdapter)
        notifyDataSetChanged()
    }

    fun onBrickAttach(scope: CoroutineScope) {
        // The subscription is stored so onBrickDetach can close it. The current user collection is
        // tied to scope instead, so it stops only when scope is cancelled.
        attachSubscription = participantsProvider.subscribe(this)
        dataScope.currentUserFlow()
            .onEach {
                currentUser = it
            }
            .launchIn(scope)
    }

    fun onBrickDetach() {
        participantsProvider.clear()
        loadSubscription?.close()
        loadSubscription = null
        attachSubscription?.close()
        attachSubscription = null
    }

    override fun onParticipantsChanged(participants: List<BusinessItem>) {
        // A delivered batch ends the pending load, so the next onLoadRequested may start another.
        loadSubscription = null

        val items = participants.map { UserListAdapter.Item.create(it, null) }
        userListAdapter.setItems(items)
    }

    override fun onParticipantsReset() {
        loadSubscription = null
        // Clearing the listener unhooks this adapter from the participants row.
        participantsAdapter.listener = null

        // Remove the participants row if it is still attached
        val size = adapters.size
        var index = 0
        // This first scan only checks whether the row is still present, so a repeated reset does
        // nothing.
        while (index < size && adapters[index].adapter !== participantsAdapter) {
            index++
        }
        if (index < size) {
            var position = 0
            // The second scan locates the same position again. The row was just found, so the
            // exception is not reached on this path.
            while (position < adapters.size && adapters[position].adapter !== participantsAdapter) {
                position++
            }
            if (position == adapters.size) {
                throw IllegalArgumentException("Attempt to remove unknown adapter")
            }
            val holder = adapters[position]
            adapters.removeAt(position)
            // Removes every view-type mapping that points at the removed position. It loops
            // because several view types can map to one adapter index.
            while (true) {
                val indexOfValue = viewTypeToAdapterIndex.indexOfValue(position)
                if (indexOfValue == -1) {
                    break
                }
                viewTypeToAdapterIndex.removeAt(indexOfValue)
            }
            // Unregistering the stored observer stops the row's change notifications from reaching
            // this composite adapter.
            participantsAdapter.unregisterAdapterDataObserver(holder.observer)
            notifyDataSetChanged()
        }
    }

    override fun onLoadRequested() {
        // A request that arrives while a load is pending is ignored, so loads never overlap.
        if (loadSubscription == null) {
            loadSubscription = participantsProvider.loadMore(this)
        }
    }
}
