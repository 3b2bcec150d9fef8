/*
 * Shows users, groups, departments and request-contacts, invite and empty rows in a RecyclerView.
 * Lists given to submitItems go through a ListDiffer using ContentItemDiffCallback. Each row's
 * view type is typeOffset plus its Type ordinal, and onCreateViewHolder undoes that shift.
 * Selection and disabled state live in sets keyed by businessId: binding reads them, and
 * toggleSelection changes the selection set. The configured mode decides whether rows show a
 * checkbox, an indicator, a menu or nothing, and whether a click toggles selection or goes to the
 * delegate. User rows are brick holders keyed by user id: attach starts avatar and workflow
 * lookups, resume starts the online-status flow, and pause and detach stop them.
 */
package com.yandex.messaging.ui.userlist

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.BrickViewHolder
import com.yandex.messaging.contacts.PermissionState
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.avatar.AvatarImageView
import com.yandex.messaging.internal.avatar.GroupAvatarProvider
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.team.gaps.CalcCurrentUserWorkflowUseCase
import coroutines.DispatcherProvider
import metrics.Dimens.dp
import display.DisplayUserData
import display.DisplayUserObservable
import display.DisplayUserObserver
import drawables.DrawableLoader
import experiments.ExperimentConfig
import features.CallPermissionUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import textformat.LastSeenDateFormatter
import listdiff.ListDiffer
import listutils.isSame
import logging.ErrorLogger
import onlinestatus.OnlineStatusUseCase
import ru.yandex.mobile.gasstations.R
import userlistui.RequestContactsViewHolder
import userlistui.UserListDelegate
import viewutils.ViewUtils

class UserListAdapter(
    activity: Activity,
    private val displayUserObservable: DisplayUserObservable,
    private val userListDelegate: UserListDelegate,
    private val onlineStatusUseCase: OnlineStatusUseCase,
    private val lastSeenDateFormatter: LastSeenDateFormatter,
    userListConfiguration: UserListConfiguration,
    private val groupAvatarProvider: GroupAvatarProvider,
    private val workflowUseCase: CalcCurrentUserWorkflowUseCase,
    private val dispatchers: DispatcherProvider,
    private val featureFlags: ExperimentConfig
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Gets selection changes and request-contacts clicks. While it is null, both notifications are
     * skipped.
     */
    var listener: UserListListener? = null
    /**
     * Menus are bound only while this is non-null. Assigning it does not rebind rows already on
     * screen.
     */
    var chat: ChatInfo? = null
    /**
     * Tells the menu handlers whether each id is active. A null set counts as not active for every
     * id.
     */
    var activeUserIds: Set<String>? = null

    val mode = userListConfiguration.mode
    private val workflowEnabled = userListConfiguration.userWorkflowEnabled

    private val menuHandler = userListConfiguration.userMenuBuilder
    private val groupMenuHandler = userListConfiguration.groupMenuBuilder

    private val typeOffset = userListConfiguration.itemViewTypeOffset

    /**
     * Business ids of the selected rows. In Selectable mode toggleSelection adds and removes ids,
     * and binding reads the set to pick the checkbox drawable.
     */
    val selectedIds = HashSet<String>()
    /**
     * Rows whose id is listed here are drawn disabled at half alpha, and toggleSelection ignores
     * them.
     */
    private val disabledIds = HashSet<String>()

    private val checkedDrawable = DrawableLoader.getDrawable(activity, R.drawable.msg_checkbox_checked)
    private val uncheckedDrawable = DrawableLoader.getDrawable(activity, R.drawable.msg_checkbox_unchecked)

    private val differ = ListDiffer(ContentItemDiffCallback())
    /**
     * The list currently shown. Counts, view types, ids and binding all index into it.
     */
    private var items: List<Item> = listOf()

    init {
        // Stable ids come from getItemId, which hashes the item, so equal items share an id.
        setHasStableIds(true)
    }

    /**
     * Picks the binding by holder class and casts the item at that position to the matching kind.
     * This relies on getItemViewType and onCreateViewHolder pairing each holder class with that
     * item type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserViewHolder) {
            val item = items[position] as ContentItem.User
            holder.item = item
            // Passes the user id as the brick key, which the lifecycle callbacks below read
            // through key!!.
            holder.bind(item.businessItem.userId, null)
            // Stores the section title on the row for anything that reads group_separator_tag.
            holder.itemView.setTag(R.id.group_separator_tag, item.groupTitle)
            updateEnabledState(item, holder.itemView)
            updateSelectionState(item, holder.selectionIcon, holder.menuIcon)
            // The user menu is bound only in Menu mode and only while a chat is set.
            if (mode == UserListConfiguration.Mode.Menu) {
                chat?.let { chat ->
                    menuHandler?.bind(
                        item.businessItem.userId,
                        activeUserIds?.contains(item.businessItem.userId) == true,
                        chat,
                        holder.menuIcon
                    )
                }
            }
        } else if (holder is GroupViewHolder) {
            val item = items[position] as ContentItem.Group
            holder.item = item
            // The group avatar is a 36dp bitmap built from the item's name.
            val bitmap = groupAvatarProvider.getAvatarBitmap(
                dp(36),
                item.name
            )
            holder.bindCommon(item.groupTitle, item.name, bitmap, item.membersCount)
        } else if (holder is DepartmentViewHolder) {
            val item = items[position] as ContentItem.Department
            holder.item = item
            val bitmap = groupAvatarProvider.getAvatarBitmap(
                dp(36),
                item.name
            )
            holder.bindCommon(
                item.groupTitle,
                item.name,
                bitmap,
                item.membersCount
            )
        } else if (holder is RequestContactsViewHolder) {
            val item = items[position] as Item.RequestContacts
            holder.bind(item.permissionState, null)
        } else if (holder is InviteViewHolder) {
            // The invite row has no data, so any object serves as its key; its isSameKey always
            // returns true.
            holder.bind(Any(), null)
        } else if (holder is EmptyViewHolder) {
            // The empty view has nothing to bind.
        } else {
            throw IllegalArgumentException("Unsupported holder $holder")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Undoes the shift from getItemViewType. For example, with an offset of 10, view type 14
        // becomes 4, which is Group.
        val actualViewType = viewType - typeOffset
        val holder = when (actualViewType) {
            Type.User.ordinal -> UserViewHolder(
                inflateView(
                    parent,
                    R.layout.msg_vh_user_item_view
                )
            )
            Type.RequestContacts.ordinal -> RequestContactsViewHolder(
                inflateView(
                    parent,
                    R.layout.msg_vh_user_list_request_contacts
                )
            ) {
                // Reads listener at click time, so a listener set after the holder is created
                // still gets the click.
                listener?.onRequestContactsClicked()
            }
            Type.Invite.ordinal -> InviteViewHolder(
                inflateView(
                    parent,
                    R.layout.msg_vh_global_search_item
                )
            ) {
                userListDelegate.onInviteClick()
            }
            Type.Empty.ordinal -> EmptyViewHolder(
                inflateView(
                    parent,
                    R.layout.msg_vh_user_list_empty_view
                )
            )
            Type.Group.ordinal -> GroupViewHolder(
                inflateView(parent, R.layout.msg_vh_business_item)
            )
            Type.Department.ordinal -> DepartmentViewHolder(
                inflateView(parent, R.layout.msg_vh_business_item)
            )
            else -> throw IllegalArgumentException("Unsupported viewType $viewType")
        }
        return holder
    }

    /**
     * Only ViewGroup rows change; any other view is left as is.
     */
    fun updateEnabledState(item: ContentItem, v: View) {
        (v as? ViewGroup)?.let {
            val disabled = disabledIds.contains(item.businessId)
            it.isEnabled = !disabled
            it.alpha = if (disabled) 0.5f else 1f
        }
    }

    /**
     * Sets the selection and menu icons for the current mode. Selectable shows a checked or
     * unchecked box, SelectableIndicator shows a check only on selected rows, Menu hides the
     * checkbox, and Default hides both icons.
     */
    fun updateSelectionState(
        item: ContentItem,
        iconSelection: ImageView,
        iconMenu: ImageView
    ) {
        when (mode) {
            UserListConfiguration.Mode.Selectable -> {
                iconMenu.visibility = View.GONE
                iconSelection.visibility = View.VISIBLE
                if (selectedIds.contains(item.businessId)) {
                    iconSelection.setImageDrawable(checkedDrawable)
                } else {
                    iconSelection.setImageDrawable(uncheckedDrawable)
                }
            }
            UserListConfiguration.Mode.SelectableIndicator -> {
                iconMenu.visibility = View.GONE
                iconSelection.setImageDrawable(checkedDrawable)
                // The drawable is always the checked one; the icon is visible only when the item
                // is selected.
                ViewUtils.setVisible(iconSelection, selectedIds.contains(item.businessId), false)
            }
            UserListConfiguration.Mode.Menu -> {
                // The menu icon's visibility is left to the menu handler bound elsewhere.
                iconSelection.visibility = View.GONE
            }
            UserListConfiguration.Mode.Default -> {
                iconSelection.visibility = View.GONE
                iconMenu.visibility = View.GONE
            }
        }
    }

    /**
     * Returns without effect for a null item or a disabled id. In Selectable mode it flips
     * membership in selectedIds and swaps the icon in place without rebinding the row. It then
     * tells the listener and then the delegate. In any other mode the item is forwarded as a plain
     * click.
     */
    fun toggleSelection(item: ContentItem?, iconSelection: ImageView) {
        val itemId = item?.businessId ?: return
        if (disabledIds.contains(itemId)) {
            return
        }
        when (mode) {
            UserListConfiguration.Mode.Selectable -> {
                if (selectedIds.contains(itemId)) {
                    selectedIds.remove(itemId)
                    iconSelection.setImageDrawable(uncheckedDrawable)
                    listener?.onItemSelectionChanged(item)
                    userListDelegate.setChecked(item.businessItem, false)
                } else {
                    selectedIds.add(itemId)
                    iconSelection.setImageDrawable(checkedDrawable)
                    listener?.onItemSelectionChanged(item)
                    userListDelegate.setChecked(item.businessItem, true)
                }
            }
            else -> {
                userListDelegate.onItemClick(item.businessItem)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(value: List<Item>) {
        // Returns early when isSame reports the new list matches the current one, so nothing is
        // diffed.
        if (items.isSame(value)) return
        // items is replaced before the differ gets the adapter, so any callback it makes reads the
        // new list.
        items = value
        differ.submitList(value, this)
    }

    // View types are shifted by the configured offset.
    override fun getItemViewType(position: Int): Int {
        // For example, with an offset of 10, a Group row (ordinal 4) reports view type 14.
        // Reordering Type changes every view type.
        return typeOffset + items[position].type.ordinal
    }


    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        // EmptyItem, RequestContacts and InviteItem hash only by type. Content items are data
        // classes and hash by businessItem and groupTitle.
        return items[position].hashCode().toLong()
    }

    fun inflateView(parent: ViewGroup, layoutId: Int): View {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return LayoutInflater.from(parent.context).inflate(
            layoutId,
            parent,
            false,
        )
    }

    inner class UserViewHolder(itemView: View) : BrickViewHolder<String, Any>(itemView), DisplayUserObserver {

        val avatar: AvatarImageView = itemView.findViewById(R.id.user_item_avatar)
        val selectionIcon: ImageView = itemView.findViewById(R.id.ic_user_selection)
        val menuIcon: ImageView = itemView.findViewById(R.id.ic_user_menu)
        val displayNameView: TextView = itemView.findViewById(R.id.user_item_display_name)
        val statusView: TextView = itemView.findViewById(R.id.user_item_status)

        var item: ContentItem.User? = null

        private var avatarRequest: DisplayUserObservable.AvatarRequest? = null
        private var statusJob: Job? = null
        private var workflowJob: Job? = null

        init {
            // The item is read when the click happens, and a row with no item ignores the click.
            // Only Selectable mode toggles; every other mode sends the click to the delegate.
            itemView.setOnClickListener { view ->
                val item = item ?: return@setOnClickListener
                if (mode == UserListConfiguration.Mode.Selectable) {
                    toggleSelection(item, selectionIcon)
                } else {
                    userListDelegate.onItemClick(item.businessItem)
                }
            }
        }

        override fun onBrickResume() {
            super.onBrickResume()
            // The view updates inside the flow must run on the thread this check expects.
            ErrorLogger.checkThread()
            // The flow runs in brickScope until onBrickPause cancels it. key!! requires bind to
            // have set a user id first.
            statusJob = onlineStatusUseCase.createFlow(key!!).onEach { status ->
                avatar.setOnline(status.online)
                statusView.visibility = View.VISIBLE
                statusView.text = lastSeenDateFormatter.format(itemView.context, status.lastSeenDate)
            }.launchIn(scope = brickScope())
        }

        override fun onBrickAttach() {
            super.onBrickAttach()
            avatar.setOnline(false)
            // Status text is cleared only when the row now shows a different user, so reattaching
            // for the same user keeps its last status.
            if (key!! != statusView.tag) {
                statusView.text = null
                statusView.visibility = View.GONE
            }
            statusView.tag = key!!
            // Closes the previous request so the holder observes at most one avatar at a time.
            avatarRequest?.close()

            // Registers this holder, so onDisplayUserChanged fills in the name and avatar.
            avatarRequest = displayUserObservable.observeAvatar(key!!, R.dimen.avatar_size_32, this)
            if (workflowEnabled) {
                // Cancels any earlier lookup so a slow result for an old key cannot recolor the
                // border.
                workflowJob?.cancel()
                workflowJob = brickScope().launch {
                    // A null workflow leaves the border as onBrickDetach reset it.
                    val workflow = workflowUseCase(key!!) ?: return@launch
                    avatar.setBorderColor(
                        ContextCompat.getColor(itemView.context, workflow.mainColor)
                    )
                }
            }
        }

        override fun onBrickDetach() {
            super.onBrickDetach()
            avatarRequest?.close()
            avatarRequest = null
            // Color 0 clears the workflow border set during attach.
            avatar.setBorderColor(0)
        }

        override fun onBrickPause() {
            super.onBrickPause()
            // Stops the status flow started in onBrickResume; the next resume starts a new one.
            statusJob?.cancel()
            statusJob = null
        }

        override fun onDisplayUserChanged(userViewModel: DisplayUserData) {
            displayNameView.text = userViewModel.displayName
            avatar.setImageDrawable(userViewModel.avatarDrawable)
        }

        override fun isSameKey(prevKey: String, newKey: String): Boolean {
            return prevKey == newKey
        }
    }

    /**
     * Shared by group and department rows, which use the same layout and ids.
     */
    abstract inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatar = itemView.findViewById<AvatarImageView>(R.id.department_item_avatar)
        val titleView = itemView.findViewById<TextView>(R.id.department_item_title)
        val labelView = itemView.findViewById<TextView>(R.id.department_item_label)
        val selectionIcon = itemView.findViewById<ImageView>(R.id.department_item_select)
        val menuIcon = itemView.findViewById<ImageView>(R.id.department_item_menu)
        var item: ContentItem? = null

        init {
            itemView.setOnClickListener { view ->
                if (mode == UserListConfiguration.Mode.Selectable) {
                    toggleSelection(item, selectionIcon)
                } else {
                    // Outside Selectable mode, a row with no item ignores the click.
                    userListDelegate.onItemClick(item?.businessItem ?: return@setOnClickListener)
                }
            }
        }

        /**
         * The tag, avatar and title are set even when item is null. Enabled state, selection, menu
         * and label need an item.
         */
        fun bindCommon(groupTitle: String?, name: String, avatarBitmap: Bitmap?, userCount: Int) {
            itemView.setTag(R.id.group_separator_tag, groupTitle)
            avatar.setImageBitmap(avatarBitmap)
            titleView.text = name
            val item = item ?: return
            updateEnabledState(item, itemView)
            updateSelectionState(item, selectionIcon, menuIcon)
            // Unlike user rows, the group menu is bound whenever a chat is set, whatever the mode.
            chat?.let { chat ->
                groupMenuHandler?.bind(
                    item.businessId,
                    activeUserIds?.contains(item.businessId) == true,
                    chat,
                    menuIcon
                )
            }
            // The member-count label is filled and shown only when the flag is on. Otherwise its
            // visibility is not touched here.
            if (CallPermissionUtils.isEnabled(featureFlags)) {
                labelView.text = itemView.resources.getQuantityString(
                    R.plurals.chat_members_plural,
                    userCount,
                    userCount
                )
                labelView.visibility = View.VISIBLE
            }
        }
    }

    inner class GroupViewHolder(itemView: View) : ItemViewHolder(itemView)

    inner class DepartmentViewHolder(itemView: View) : ItemViewHolder(itemView)

    /**
     * All of the invite row's content and its click handler are set once, when the holder is
     * created.
     */
    inner class InviteViewHolder(itemView: View, private val onInviteClick: () -> Unit) :
        BrickViewHolder<Any, Void>(itemView) {

        init {
            val nameView = itemView.findViewById<TextView>(R.id.global_search_item_title)
            val iconView = itemView.findViewById<ImageView>(R.id.global_search_item_avatar)
            val title =
                itemView.context.getString(R.string.messenger_global_search_invite_group_title)
            itemView.setTag(R.id.group_separator_tag, title)
            nameView.text = itemView.context.getString(R.string.messenger_global_search_invite_btn)
            iconView.setImageResource(R.drawable.msg_ic_share)
            iconView.scaleType = ImageView.ScaleType.CENTER
            itemView.setOnClickListener {
                onInviteClick()
            }
        }

        override fun isSameKey(prevKey: Any, newKey: Any): Boolean {
            return true
        }
    }

    inner class EmptyViewHolder(itemView: View) : BrickViewHolder<Any, Any>(itemView) {
        override fun isSameKey(prevKey: Any, newKey: Any): Boolean {
            return true
        }
    }

    /**
     * Ordinals become view types, so their order defines the adapter's view-type values.
     */
    enum class Type {
        User,
        RequestContacts,
        Invite,
        Empty,
        Group,
        Department
    }

    /**
     * Two items are equal when their types match. Data-class subclasses replace this with equality
     * over their own properties.
     */
    abstract class Item(val type: Type) {
        override fun equals(other: Any?): Boolean {
            return other is Item && other.type == type
        }

        override fun hashCode(): Int {
            return type.hashCode()
        }

        object EmptyItem : Item(Type.Empty)

        class RequestContacts(val permissionState: PermissionState) :
            Item(Type.RequestContacts)

        class InviteItem : Item(Type.Invite)
    }

    abstract class ContentItem(type: Type) : Item(type) {

        abstract val businessItem: BusinessItem

        /**
         * The key used for selection, disabled state and menu lookups.
         */
        val businessId: String get() = businessItem.id

        data class User(override val businessItem: BusinessItem.User, val groupTitle: String?) :
            ContentItem(Type.User)

        data class Group(override val businessItem: BusinessItem.Group, val groupTitle: String?) :
            ContentItem(Type.Group) {
            /**
             * A missing name becomes an empty string, which is also what the avatar bitmap is
             * built from.
             */
            val name: String = businessItem.name.orEmpty()
            val membersCount: Int = businessItem.membersCount
        }

        data class Department(override val businessItem: BusinessItem.Department, val groupTitle: String?) :
            ContentItem(Type.Department) {
            val name: String = businessItem.name.orEmpty()
            val membersCount: Int = businessItem.membersCount
        }

        /**
         * The when has no else branch, so it compiles only if these three cases cover every
         * BusinessItem.
         */
        companion object FACTORY {
            fun create(businessItem: BusinessItem, groupTitle: String?): ContentItem {
                return when (businessItem) {
                    is BusinessItem.User -> User(businessItem, groupTitle)
                    is BusinessItem.Group -> Group(businessItem, groupTitle)
                    is BusinessItem.Department -> Department(businessItem, groupTitle)
                }
            }
        }
    }

    /**
     * Receives selection changes from toggleSelection and clicks on the request-contacts row.
     */
    interface UserListListener {
        fun onItemSelectionChanged(item: ContentItem)

        fun onRequestContactsClicked()
    }
}
