/*
 * Runs the screen where pinned chats are dragged into a new order and saved. On attach it wires
 * the list, drag helper and divider, and streams pinned chats from the use case into the adapter's
 * differ. Dragging swaps entries in the differ's list, so that list is the working order; the save
 * button sends its chat ids to the reorder use case, going back on success or showing a toast on
 * failure. Detach unwires the adapter and divider so the next attach can add them again.
 */
package com.yandex.messaging.ui.pin

import android.graphics.Canvas
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import brick.BrickBase
import com.yandex.messaging.domain.chatlist.PinnedChatsUseCase
import com.yandex.messaging.internal.net.NoInternetException
import com.yandex.messaging.navigation.Router
import java.util.Collections
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pinning.ReorderPinsUseCase
import reorderpins.DividerDecoration
import ru.yandex.mobile.gasstations.R

class ReorderPinsBrick @Inject constructor(
    private val ui: ReorderPinsUi,
    private val reorderPinsAdapter: ReorderPinsAdapter,
    private val getPinnedChatsUseCase: PinnedChatsUseCase,
    private val reorderPinsUseCase: ReorderPinsUseCase,
    private val router: Router
) : BrickBase() {
    /**
     * A new click cancels the pending save, so only the latest one runs.
     */
    private var reorderJob: Job? = null
    private val touchHelper = ItemTouchHelper(PinsDragCallback())
    /**
     * Lazy because it needs the view's resources; one instance is kept so detach removes exactly
     * what attach added.
     */
    private val dividerDecoration by lazy {
        DividerDecoration(
            ui.recyclerView.resources.getDrawable(R.drawable.msg_divider_item, ui.recyclerView.context.theme)
        )
    }

    init {
        ui.reorderButton.setOnClickListener {
            reorderJob?.cancel()
            reorderJob = brickScope().launch {
                // Saves the differ's current order, including any swaps made by dragging.
                val result = reorderPinsUseCase.execute(reorderPinsAdapter.differ.list.map { it.chatId })
                if (result.isSuccess) {
                    router.back()
                }
                // NoInternetException gets the no-network message; every other failure gets the
                // generic reorder error.
                result.exceptionOrNull()?.let {
                    if (it is NoInternetException) {
                        Toast.makeText(ui.context, R.string.connection_status_no_network, Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(ui.context, R.string.reorder_pins_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        ui.recyclerView.adapter = null
        // Without this, the next attach would add a second divider decoration and dividers would
        // be drawn twice.
        ui.recyclerView.removeItemDecoration(dividerDecoration)
    }

    override fun onBrickAttach() {
        super.onBrickAttach()
        ui.recyclerView.apply {
            touchHelper.attachToRecyclerView(this)
            adapter = reorderPinsAdapter
            itemAnimator = DefaultItemAnimator()
            layoutManager = LinearLayoutManager(context).apply {
                stackFromEnd = true
            }
            addItemDecoration(dividerDecoration)
        }
        // Each emitted list is submitted in place of the current one, even a list rearranged by
        // dragging; collection stops when brickScope is cancelled.
        getPinnedChatsUseCase.execute(Unit).onEach {
            reorderPinsAdapter.differ.submit(it, reorderPinsAdapter)
        }.launchIn(brickScope())
    }

    override fun getScreenUi() = ui

    internal inner class PinsDragCallback : ItemTouchHelper.Callback() {
        /**
         * Rows move only vertically; swipe flags are 0, so onSwiped is never triggered.
         */
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) = makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        override fun onMoved(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            from: Int,
            target: RecyclerView.ViewHolder,
            to: Int,
            x: Int,
            y: Int
        ) {
            // Swaps the entries at from and to in a copy of the differ's list and submits the
            // copy, keeping the differ's list the order that gets saved; a drag one row down, from
            // 2 to 3, exchanges those neighbours.
            reorderPinsAdapter.differ.list.toMutableList().apply { Collections.swap(this, from, to) }
                .let { reorderPinsAdapter.differ.submit(it, reorderPinsAdapter) }
        }

        /**
         * Returning true accepts every target, which makes ItemTouchHelper go on to call onMoved.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ) = true

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // Lowers the released row now and re-arms the raise for the next drag.
            viewHolder.itemView.animate()
                .translationZ(0f)
                .setDuration(200L)
                .setInterpolator(AccelerateInterpolator())
                .start()
            raisePending = true
        }

        // The dragged item is raised once when drawing starts and lowered after the drag is cleared
        private var raisePending = true

        /**
         * Called on every frame of the drag; the flag limits the raise animation to the first
         * frame after each clearView.
         */
        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            if (raisePending) {
                viewHolder.itemView.animate()
                    .translationZ(16f)
                    .setDuration(200L)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
                raisePending = false
            }
            super.onChildDraw(
                c, recyclerView, viewHolder,
                dX, dY, actionState, isCurrentlyActive
            )
        }
    }
}
