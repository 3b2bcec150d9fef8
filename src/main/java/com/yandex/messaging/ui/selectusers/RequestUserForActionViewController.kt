/*
 * Drives a screen where the user types a query into a toolbar search field and picks a person from
 * a list; clicking a row passes its id to the behaviour's addAdmin. Each text change cancels the
 * previous search job and starts a new one. A blank query shows the cached contacts; otherwise,
 * after a short delay, results come from a business search flow or from the suggest use case.
 * Searches launch only in the scope given to onAttach, so nothing is queried before that call or
 * after onDetach. refreshSelection keeps the adapter's checked ids in step with the behaviour's
 * admin guids.
 */
package com.yandex.messaging.ui.selectusers

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.dsl.views.onClick
import com.yandex.messaging.domain.contacts.ContactListUseCase
import com.yandex.messaging.internal.GetSuggestUseCase
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.entities.GetSuggestParam
import com.yandex.messaging.ui.selectusers.behaviour.AddAdminBehaviour
import com.yandex.messaging.ui.userlist.UserListAdapter
import com.yandex.messaging.ui.userlist.UserListConfiguration
import experiments.ExperimentConfig
import decorations.ContextSpacingDecoration
import reorderpins.DividerDecoration as DrawableDividerDecoration
import selectusers.SelectUsersBehaviour as UserActionBehaviour
import cursors.FailureResponse
import logging.ErrorLogger
import ru.yandex.mobile.gasstations.R
import splitties.resources.drawable
import views.ActivityDrawables
import businesssearch.BusinessSearchParam
import businesssearch.BusinessSearchUseCase
import userlistview.UserListViewComponent.UserListComponentBuilder
import userlistview.UserListListener
import utils.CallPermissionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RequestUserForActionViewController(
    val activity: Activity,
    private val ui: RequestUserForActionUi,
    private val toolbarUi: RequestUserForActionToolbarUi,
    private val getContactListUseCase: ContactListUseCase,
    private val getSuggestUseCase: GetSuggestUseCase,
    private val getBusinessSearchUseCase: BusinessSearchUseCase,
    userListViewComponentBuilder: UserListComponentBuilder,
    private val behavior: UserActionBehaviour,
    private val experimentConfig: ExperimentConfig,
    permissionManager: PermissionManager
) {
    /**
     * Null before onAttach and after onDetach; while it is null, doSearch launches nothing and
     * returns null.
     */
    private var scope: CoroutineScope? = null

    private val searchView = toolbarUi.searchEdit

    /**
     * Built once in the selectable-indicator mode; refreshSelection asserts that this mode is
     * selectable before it edits the selection.
     */
    private val adapter: UserListAdapter = userListViewComponentBuilder
        .withPermissionManager(permissionManager)
        .withConfiguration(
            UserListConfiguration(
                mode = UserListConfiguration.Mode.SelectableIndicator
            )
        )
        .withListener(object : UserListListener {
            // Only a click, not the selection callbacks, passes the item's id to the behaviour.
            override fun onItemClick(item: BusinessItem) {
                behavior.addAdmin(item.id)
            }

            override fun onItemSelectionChanged(item: BusinessItem, selected: Boolean) {
            }

            override fun onSelectionCleared() {
            }
        })
        .build()
        .adapter

    /**
     * Rows shown while the query is blank; this stays empty until the cursor overload of onAttach
     * fills it.
     */
    private var contacts = emptyList<UserListAdapter.ContentItem>()
    private val emptyItems = emptyList<UserListAdapter.ContentItem>()
    /**
     * The search in flight; each text change cancels it before starting the next, so only the
     * latest query's job keeps running.
     */
    private var searchJob: Job? = null

    init {
        toolbarUi.titleView.text = ""
        toolbarUi.searchEdit.visibility = View.VISIBLE

        with(ui.recyclerView) {
            adapter = this@RequestUserForActionViewController.adapter
            itemAnimator = null
            val controller = this@RequestUserForActionViewController
            // recycleChildrenOnDetach lets the layout manager return its child views to the shared
            // pool when the RecyclerView is detached.
            val manager = LinearLayoutManager(controller.activity).apply {
                recycleChildrenOnDetach = true
            }
            addItemDecoration(ContextSpacingDecoration(context))
            // checkNotNull throws IllegalStateException with this message if the drawable can't be
            // loaded, so construction fails instead of drawing no dividers.
            val divider = checkNotNull(context.drawable(R.drawable.msg_divider_contact_info)) {
                "can't load divider drawable"
            }
            addItemDecoration(DrawableDividerDecoration(divider))
            layoutManager = manager
        }

        toolbarUi.clearButton.onClick {
            // Clearing the text fires onTextChanged, whose blank query restores the contact list
            // and hides the clear button again.
            this@RequestUserForActionViewController.toolbarUi.searchEdit.setText("")
        }

        with(searchView) {
            requestFocus()
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable) {}

                override fun beforeTextChanged(text: CharSequence, i: Int, i2: Int, i3: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    // The cancel-and-replace of searchJob runs in the view's lifecycle scope,
                    // while the job returned by doSearch runs in the attached scope.
                    CallPermissionUtils.lifecycleScope(ActivityDrawables.findLifecycleOwner(this@with)).launch {
                        searchJob?.cancel()
                        searchJob = doSearch(charSequence.toString())
                    }
                }
            })
        }
    }

    /** Searches run while the screen is shown, in [scope]. */
    fun onAttach(scope: CoroutineScope) {
        this.scope = scope
    }

    fun onDetach() {
        scope = null
    }

    fun refreshSelection() {
        val adminGuids = behavior.getAdminGuids()

        with(adapter) {
            val selectedIds = selectedIds

            ErrorLogger.checkThread()
            ErrorLogger.assertTrue(mode.isSelectable)

            // For example, selected {a, b} and admins {a} pass containsAll but differ in size, so
            // the set becomes {a} and every row is rebound to redraw its indicator.
            if (!selectedIds.containsAll(adminGuids) || selectedIds.size != adminGuids.size) {
                selectedIds.clear()
                selectedIds.addAll(adminGuids)
                notifyItemRangeChanged(0, itemCount)
            }
        }
    }

    private suspend fun onAttach(cursor: FailureResponse) {
        // Moves the cursor through positions 0 to count - 1 in order and turns each guid into a
        // User row.
        contacts = Array(cursor.count) { i ->
            cursor.moveToPosition(i)
            UserListAdapter.ContentItem.FACTORY.create(BusinessItem.User(cursor.guid), null)
        }.toList()
        // While a query is typed, the contacts are only cached and not submitted, so search
        // results stay on screen until the query is cleared.
        if (searchView.text.isNullOrBlank()) {
            adapter.submitItems(contacts)
        }
    }

    private fun doSearch(query: String): Job? {
        // Blank covers both empty and whitespace-only text; no job is returned, so the next
        // keystroke has nothing to cancel.
        return if (query.isBlank()) {
            toolbarUi.progressBar.visibility = View.GONE
            toolbarUi.clearButton.visibility = View.GONE
            adapter.submitItems(contacts)
            null
        } else {
            toolbarUi.progressBar.visibility = View.VISIBLE
            // The clear button stays hidden until results arrive.
            toolbarUi.clearButton.visibility = View.GONE
            // Because every keystroke cancels the prior job, typing again within the 100 ms delay
            // stops this job before any query is sent.
            scope?.launch {
                // Debounce typing before querying
                delay(100L)
                val suggest =
                    if (CallPermissionUtils.isBusinessSearchEnabled(experimentConfig) && behavior !is AddAdminBehaviour) {
                        // The flow may emit several times; each emission replaces the list, and
                        // items that convert to no BusinessItem or no row are dropped.
                        getBusinessSearchUseCase
                            .search(BusinessSearchParam(query))
                            .collect { items ->
                                toolbarUi.progressBar.visibility = View.GONE
                                toolbarUi.clearButton.visibility = View.VISIBLE
                                adapter.submitItems(
                                    items.mapNotNull { BusinessItem.fromSearchItem(it) }
                                        .mapNotNull {
                                            UserListAdapter.ContentItem.FACTORY.create(it, null)
                                        }
                                )
                            }
                    } else {
                        // Each suggested guid becomes a User row, and the new rows replace
                        // whatever the list showed before.
                        getSuggestUseCase.execute(GetSuggestParam(query)).also {
                            toolbarUi.progressBar.visibility = View.GONE
                            toolbarUi.clearButton.visibility = View.VISIBLE
                            adapter.submitItems(it.map {
                                UserListAdapter.ContentItem.FACTORY.create(BusinessItem.User(it), null)
                            })
                        }
                    }

                suggest
            }
        }
    }
}
