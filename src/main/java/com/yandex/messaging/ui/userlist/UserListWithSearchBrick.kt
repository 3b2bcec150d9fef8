/*
 * Shows a list of contacts that switches to search results while the search field holds non-blank
 * text. On attach it starts three flows in brickScope: the corporate flag (which changes the hint
 * and the header text), the contact list (stored in contactItems), and the search text (which
 * cancels the previous search and launches doSearch). doSearch fills searchItems from either
 * business search or suggest, depending on feature flags and configuration. updateItems merges
 * contactItems or searchItems with permission, invite and empty rows and submits the result to the
 * adapter, which calls back into this brick only between attach and detach.
 */
package com.yandex.messaging.ui.userlist

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import permissions.ContactsPermissionResolver
import com.yandex.attachments.common.ui.SearchCleanClickListener
import com.yandex.bricks.Brick
import com.yandex.messaging.contacts.PermissionState
import com.yandex.messaging.extension.view.textFlow
import com.yandex.messaging.internal.GetSuggestUseCase
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.entities.GetSuggestParam
import com.yandex.messaging.internal.search.GlobalSearchItem
import experiments.ExperimentConfig
import dividers.UserListDividerDecoration
import features.CallPermissionUtils
import organization.observeCorporate
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import listdecoration.ListDecorationProvider
import contactlist.GetContactListUseCase
import ru.yandex.mobile.gasstations.R
import currentorganization.GetCurrentOrganizationUseCase
import businesssearch.BusinessSearchParam
import businesssearch.BusinessSearchUseCase
import userlisthelpers.ContactsPermissionListener
import userlisthelpers.UserListSpacingDecoration

class UserListWithSearchBrick(
    private val activity: Activity,
    private val contactListUseCase: GetContactListUseCase,
    private val suggestUseCase: GetSuggestUseCase,
    private val businessSearchUseCase: BusinessSearchUseCase,
    private val adapter: UserListAdapter,
    private val contactsPermissionResolver: ContactsPermissionResolver,
    private val organizationFeatures: ExperimentConfig,
    private val decorations: ListDecorationProvider,
    private val configuration: UserListConfiguration,
    private val currentOrganizationUseCase: GetCurrentOrganizationUseCase
): Brick(), UserListAdapter.UserListListener {

    /**
     * The layout is inflated while the object is built, so the view lookups below depend on this
     * field being declared first.
     */
    private val rootView = inflate<View>(activity, R.layout.msg_b_user_list_with_search)

    private val recyclerView = rootView.findViewById<RecyclerView>(R.id.user_list_rv)
    private val searchView = rootView.findViewById<EditText>(R.id.user_list_search_input)
    private val searchProgressBar: ImageView = rootView.findViewById(R.id.user_list_search_progress_bar)
    private val searchCleanIcon: ImageView = rootView.findViewById(R.id.user_list_search_clean_icon)

    private val layoutManager = LinearLayoutManager(rootView.context)

    /**
     * Set from the organization flow: any non-zero id counts as corporate. getGroupTitle and
     * updateItems read it, so it must be set before they run.
     */
    var isCorporate: Boolean = false

    /**
     * Only one of contactItems and searchItems is shown at a time: contactItems while the search
     * text is blank, searchItems otherwise.
     */
    private var contactItems: List<UserListAdapter.ContentItemBase> = emptyList()
    /**
     * Holds the latest search only. Each text change cancels it, so an older, slower search cannot
     * overwrite the results for newer text.
     */
    private var searchJob: Job? = null
    private var searchItems: List<UserListAdapter.ContentItemBase> = emptyList()
    /**
     * Stays null until the first detach stores a value, so the first attach restores nothing.
     */
    private var savedScrollPosition: Int? = null

    /**
     * Spins a full turn around the view's centre every 600 ms. A repeatCount of -1 keeps it
     * running until hideSearchProgress clears it.
     */
    private val progressAnimation = RotateAnimation(
        0f,
        360f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    ).apply {
        interpolator = LinearInterpolator()
        duration = 600
        repeatCount = -1
    }

    init {
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // With no item animator, replacing the whole list on each updateItems call shows no change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.l(UserListSpacingDecoration(activity))
        recyclerView.setPadding(0, 0, 0, configuration.bottomPadding)
        recyclerView.l(UserListDividerDecoration(activity, decorations))

        searchCleanIcon.setOnClickListener(SearchCleanClickListener(this, 15))
    }

    override fun onBrickStart() {
        super.onBrickStart()
        // Rebuilds from whatever the fields hold now; the flows started on attach rebuild again
        // when their data arrives.
        updateItems()
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        // Stored here and handed back on the next attach, before new items are submitted.
        savedScrollPosition = layoutManager.H1()
        // Detach undoes what attach set up, so permission changes and adapter clicks no longer
        // reach a detached brick.
        contactsPermissionResolver.stopObserving()
        adapter.listener = null
    }

    override fun onBrickAttach(savedInstanceState: Bundle?) {
        super.onBrickAttach(savedInstanceState)
        adapter.listener = this
        // Permission observing uses the same workflow flag that updateItems checks before adding a
        // request-contacts row.
        if (CallPermissionUtils.isWorkflowEnabled(organizationFeatures)) {
            contactsPermissionResolver.observe(ContactsPermissionListener(this))
            contactsPermissionResolver.startObserving()
        }
        savedScrollPosition?.let { recyclerView.B0(it)}

        currentOrganizationUseCase.observeCorporate().onEach {
            // For example, an emitted value of 0 gives a non-corporate list with the plain hint,
            // and any other value gives the corporate hint.
            isCorporate = it != 0L
            searchView.setHint(
                if (isCorporate) R.string.user_list_search_hint_corporate
                else R.string.user_list_search_hint
            )
            updateItems()
        }.launchIn(brickScope())

        // Only the first contact gets a header. Its title comes from getGroupTitle at the moment
        // the list arrives.
        contactListUseCase
            .execute()
            .onEach { items ->
                contactItems = items.mapIndexed { index, item ->
                    val headerTitle = if (index == 0) {
                        getGroupTitle()
                    } else {
                        null
                    }
                    UserListAdapter.ContentItem.FACTORY.create(item, headerTitle)
                }
                // contactItems is always refreshed, but the screen is rebuilt only when no search
                // is showing, so current search results stay visible.
                if (searchView.text.isBlank()) {
                    updateItems()
                }
            }
            .launchIn(brickScope())

        searchView.textFlow().onEach { filter ->
            searchCleanIcon.visibility = if (filter.isNullOrEmpty()) View.GONE else View.VISIBLE
            searchJob?.cancel()
            if (filter.isNullOrBlank()) {
                searchItems = emptyList()
                updateItems()
                hideSearchProgress()
            } else {
                // Checking visibility first means repeated keystrokes do not restart the spin.
                if (searchProgressBar.visibility != View.VISIBLE) {
                    searchProgressBar.startAnimation(progressAnimation)
                    searchProgressBar.visibility = View.VISIBLE
                }
                searchJob = brickScope().launch {
                    // The template turns the nullable CharSequence into a String; it is non-null
                    // here because the blank case was handled above.
                    doSearch("$filter")
                }
            }
        }.launchIn(brickScope())
    }

    private suspend fun doSearch(filter: String) {
        // short pause, so that further typing cancels this job before a request is made
        delay(100)

        // Business search runs only when both the feature flag and this list's configuration allow
        // it; otherwise the suggest path runs.
        if (CallPermissionUtils.isBusinessSearchEnabled(organizationFeatures) &&
            configuration.searchBusinessUnits) {
            // Each emission hides the progress indicator and replaces searchItems completely.
            businessSearchUseCase.run(BusinessSearchParam(filter)).collect { items ->
                hideSearchProgress()
                // Reads the live text again, because the user may have cleared the field after
                // this request started.
                if (searchView.text.isBlank()) {
                    searchItems = emptyList()
                } else {
                    val processedItems = mutableListOf<UserListAdapter.ContentItemBase>()
                    for (i in 0 until items.size) {
                        val item = items[i]
                        // a header starts the list and each new kind of item
                        val strRes = when (if (i > 0) items[i - 1] else null) {
                            null -> {
                                when (item) {
                                    is GlobalSearchItem.DepartmentItem -> {
                                        R.string.messenger_create_chat_department_title
                                    }
                                    is GlobalSearchItem.GroupItem -> {
                                        R.string.messenger_create_chat_group_title
                                    }
                                    is GlobalSearchItem.UserItem -> {
                                        R.string.messenger_create_chat_user_group_title
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            }
                            is GlobalSearchItem.DepartmentItem -> {
                                when (item) {
                                    is GlobalSearchItem.GroupItem -> {
                                        R.string.messenger_create_chat_group_title
                                    }
                                    is GlobalSearchItem.UserItem -> {
                                        R.string.messenger_create_chat_user_group_title
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            }
                            is GlobalSearchItem.GroupItem -> {
                                when (item) {
                                    is GlobalSearchItem.UserItem -> {
                                        R.string.messenger_create_chat_user_group_title
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            }
                            else -> {
                                null
                            }
                        }
                        // A null resource means this item has no header.
                        val headerTitle = strRes?.let { rootView.resources.getString(it) }

                        // Items for which fromGlobalSearchItem returns null are dropped from the
                        // list.
                        val businessItem = BusinessItem.fromGlobalSearchItem(item)
                        businessItem?.let {
                            val model = UserListAdapter.ContentItem.FACTORY.create(
                                it,
                                headerTitle
                            )
                            processedItems.add(model)
                        }
                    }


                    searchItems = processedItems
                    updateItems()
                }
            }
        } else {
            // Unlike business search, suggest returns a single list, so results are assigned once.
            val suggestItems = suggestUseCase.run(GetSuggestParam(filter))

            searchItems = if (searchView.text.isBlank()) {
                emptyList()
            } else {
                // As with contacts, only the first result carries a header.
                suggestItems.mapIndexed { index, suggest ->
                    val headerTitle = if (index == 0) {
                        getGroupTitle()
                    } else {
                        null
                    }

                    UserListAdapter.ContentItem.FACTORY.create(
                        user = BusinessItem.User(suggest),
                        headerTitle = headerTitle
                    )
                }
            }
            hideSearchProgress()

            // When the text is blank, the text-flow branch has already rebuilt the list with empty
            // search items.
            if (!searchView.text.isBlank()) {
                updateItems()
            }
        }
    }

    /**
     * Only a corporate user with an empty search field gets the corporate title; every other case
     * gets the general user-group title.
     */
    fun getGroupTitle(): String {
        return activity.getString(
            if (isCorporate) {
                if (searchView.text.isBlank()) {
                    R.string.messenger_create_chat_user_group_title_corporate
                } else {
                    R.string.messenger_create_chat_user_group_title
                }
            } else {
                R.string.messenger_create_chat_user_group_title
            }
        )
    }

    fun hideSearchProgress() {
        searchProgressBar.visibility = View.GONE
        searchProgressBar.clearAnimation()
    }

    /**
     * Builds the list the adapter shows. For example, for a non-corporate user with the workflow
     * flag on, business search off, permission denied and blank text, the result is
     * [RequestContactsItem(state), each contact, InviteItem].
     */
    fun updateItems() {
        val isFilterEmpty = searchView.text.isBlank()
        // The permission state is queried only when there is no search text and no search results.
        val maybePermissionState = if (searchItems.isEmpty() && isFilterEmpty) {
            contactsPermissionResolver.currentState()
        } else {
            null
        }
        val contentItems = mutableListOf<UserListAdapter.ContentItemBase>()

        val sourceItems = if (isFilterEmpty) { contactItems } else { searchItems }

        // For a corporate user with no contacts and no search text, only the empty placeholder is
        // shown, with no request or invite rows.
        if (isCorporate && isFilterEmpty && contactItems.isEmpty()) {
            contentItems.add(UserListAdapter.ContentItemBase.EmptyItem)
        } else {
            if (CallPermissionUtils.isWorkflowEnabled(organizationFeatures) &&
                !CallPermissionUtils.isBusinessSearchEnabled(organizationFeatures)
            ) {
                // A GRANTED state adds no request row; any other state is passed to the row.
                maybePermissionState?.takeIf { it != PermissionState.GRANTED }?.let { state ->
                    val item =
                        UserListAdapter.ContentItemBase.RequestContactsItem(state)
                    contentItems.add(item)
                }
            }

            contentItems.addAll(sourceItems)
            // The invite row is added only for non-corporate users, under the same flag
            // combination as the request row.
            if (!isCorporate &&
                CallPermissionUtils.isWorkflowEnabled(organizationFeatures) &&
                !CallPermissionUtils.isBusinessSearchEnabled(organizationFeatures)
            ) {
                contentItems.add(UserListAdapter.ContentItemBase.InviteItem())
            }
        }
        adapter.submitItems(contentItems)
    }

    override fun getView() = rootView

    override fun onRequestContactsClicked() {
        // Results come back through the ContactsPermissionListener registered on attach.
        contactsPermissionResolver.requestPermissions()
    }

    override fun onItemSelectionChanged(item: UserListAdapter.ContentItem) {
        // Clearing the text sends an empty filter through textFlow, which empties searchItems and
        // shows the contact list again.
        if (searchView.text.isNotEmpty()) {
            searchView.setText("")
        }
    }
}
