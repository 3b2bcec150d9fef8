/*
 * Shows a chat's starred messages in one recycler view built from three adapters in a row: a
 * load-state slot, the message rows, and a second load-state slot. The constructor wires the data
 * source's paged loader to them, so each loaded list replaces the rows and state changes go to a
 * listener object. On attach, the brick starts the loader and a chat-name collection in a fresh
 * main scope; on detach, it cancels that scope. Binding the last row asks the loader for the next
 * page.
 */
package com.yandex.messaging.ui.starred

import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.Brick
import com.yandex.messaging.Analytics
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.paging.PagedLoader
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import starredlist.StarredListDeps
import starredlist.StarredListItem

/**
 * The starred messages screen: the list of the chat's starred messages under [chatName], loaded
 * page by page (a row's tap opens the chat), with the load's progress or error before and after
 * it, and the empty view when there is none.
 */
class StarredListBrick(
    val ui: StarredListUi,
    val dataSource: StarredMessagesViewerDataSource,
    private val clickHandler: StarredListViewHolder.ClickHandler,
    private val chatName: Flow<String?>,
) : Brick() {

    /**
     * The top and bottom slots both retry the same loader when their button is tapped.
     */
    val initStateAdapter = LoadStateAdapter(StarredListBrickInitUi1(this))
    val appendStateAdapter = LoadStateAdapter(StarredListBrickInitUi3(this))
    private val itemsAdapter = ItemsAdapter()
    /**
     * Null while detached, so row actions that launch through it do nothing then.
     */
    private var scope: CoroutineScope? = null

    init {
        // ConcatAdapter shows the adapters in the order given, so the first state slot sits above
        // the rows and the second below them.
        ui.recyclerView.adapter = ConcatAdapter(initStateAdapter, itemsAdapter, appendStateAdapter)
        val dataChanged = StarredListBrickDataChanged(this)
        dataSource.pagedLoader.stateListener = StarredListBrickStateChanged(this)
        // Each loaded list replaces the rows as a whole, and the same list is then passed on, cast
        // to a list of plain objects.
        dataSource.pagedLoader.dataListener = { items ->
            itemsAdapter.items = items
            @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            dataChanged(items as List<Object>)
        }
    }

    override fun getView(): View = ui.rootView()

    override fun onBrickAttach() {
        // A new scope is made on each attach, since the one cancelled on detach cannot be reused.
        val scope = MainScope().also { scope = it }
        // The loader is started with this scope, which detach cancels.
        dataSource.pagedLoader.start(scope)
        // A null chat name shows as an empty title in every row.
        scope.launch { chatName.collect { itemsAdapter.chatName = it.orEmpty() } }
    }

    override fun onBrickDetach() {
        scope?.cancel()
        scope = null
    }

    private inner class ItemsAdapter : RecyclerView.Adapter<StarredListViewHolder>() {
        var items: List<StarredListItem> = emptyList()
            set(value) {
                field = value
                // Any change redraws every row, since the rows are replaced as a whole.
                notifyDataSetChanged()
            }

        var chatName = ""
            set(value) {
                field = value
                // A new chat name changes the title of every row, so the whole list is redrawn.
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            StarredListViewHolder(StarredListItemUi(parent.context), clickHandler)

        override fun onBindViewHolder(holder: StarredListViewHolder, position: Int) {
            // The tap handler given to the row launches doBindData for the tapped item in the
            // brick's scope, so a tap while detached does nothing.
            holder.bind(items[position], chatName) { scope?.launch { holder.doBindData(it) } }
            // The last row asks for the next page, once the list's layout is done.
            if (position == items.size - 1) scope?.launch { dataSource.pagedLoader.loadNext() }
        }
    }
}

/** A starred message's row: the chat's name, when it was written and its text; a tap opens it. */
class StarredListViewHolder(private val ui: StarredListItemUi, val clickHandler: ClickHandler) : RecyclerView.ViewHolder(ui.root) {

    /** What a row's tap needs: where to go, the screen's chat, and where to report it. */
    class ClickHandler(val router: Router, val args: StarredListDeps, val analytics: Analytics)

    fun bind(item: StarredListItem, chatName: String, onClick: (StarredListItem) -> Unit) {
        ui.titleView.text = chatName
        ui.contentView.text = item.text
        /**
         * Date takes milliseconds and the timestamp is divided by 1000 first, so for example
         * 1,700,000,000,000,000 becomes 1,700,000,000,000 ms.
         */
        ui.timeView.text = DateFormat.getTimeFormat(ui.ctx).format(Date(item.ref.timestamp / 1000))
        /**
         * Each bind sets a new listener, so a recycled row responds with its current item.
         */
        itemView.setOnClickListener { onClick(item) }
    }
}

/** A load's progress, or its error with a retry button; nothing once it is complete. */
open class LoadStateAdapter(private val retry: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts as complete, so a state slot shows no row until the first state update.
     */
    var state = PagedLoader.LoadState.COMPLETE
        private set

    fun updateState(state: PagedLoader.LoadState) {
        this.state = state
        notifyDataSetChanged()
    }

    /**
     * Any state other than COMPLETE shows exactly one row.
     */
    override fun getItemCount() = if (state == PagedLoader.LoadState.COMPLETE) 0 else 1

    /**
     * The view type is the state's ordinal, so a switch between error and loading makes a new
     * holder with the matching view.
     */
    override fun getItemViewType(position: Int) = state.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the error state gets the retry button; every other state that is not complete shows
        // a spinner.
        val view = if (viewType == PagedLoader.LoadState.ERROR.ordinal) {
            Button(parent.context).apply {
                setText(R.string.messaging_starred_messages_retry)
                setOnClickListener { retry() }
            }
        } else {
            ProgressBar(parent.context)
        }
        // The frame spans the list's width so that the control inside it can be centered.
        val frame = FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        return object : RecyclerView.ViewHolder(frame) {}
    }

    /**
     * There is nothing to bind, since the view type alone fixes what the holder shows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}

/**
 * The top and bottom slots each get one of these two objects, and both do the same thing.
 */
internal class StarredListBrickInitUi1(private val brick: StarredListBrick) : () -> Unit {
    override fun invoke() {
        brick.dataSource.pagedLoader.retry()
    }
}

internal class StarredListBrickInitUi3(private val brick: StarredListBrick) : () -> Unit {
    override fun invoke() {
        brick.dataSource.pagedLoader.retry()
    }
}
