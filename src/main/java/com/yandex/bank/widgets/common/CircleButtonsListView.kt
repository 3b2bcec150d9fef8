/*
 * Shows a fixed, non-scrolling horizontal row of CircleButtonView items. render passes the list to
 * an async diffing delegation adapter, and each bind renders one ButtonState and wires its click
 * to the stored listener with the item's id. Because the listener is read at click time,
 * setOnButtonClickListener works whether it is called before or after render. An item decoration
 * adds a small gap after every button except the last.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.widgets.common.CircleButtonView.ButtonState
import databinding.CircleButtonItemViewHolder
import ru.yandex.mobile.gasstations.R
import dimension.dpToPx

class CircleButtonsListView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs, 0) {

    /**
     * This is read only when a click happens, so replacing it also affects items that are already
     * bound.
     */
    private var onButtonClickListener: ((String) -> Unit)? = null

    private val itemsStore = CircleButtonsDiffCallback()

    /**
     * Lazy, but first accessed in init when it is set as the adapter and passed to the decoration.
     */
    private val buttonsAdapter: AsyncListDifferDelegationAdapter<ButtonState> by lazy {
        AsyncListDifferDelegationAdapter(
            itemsStore,
            adapterDelegateViewBinding<ButtonState, ButtonState, CircleButtonItemViewHolder>(
                viewBinding = { layoutInflater, parent ->
                    CircleButtonItemViewHolder(
                        layoutInflater.inflate(
                            R.layout.bank_sdk_circle_button_item,
                            parent,
                            false
                        ) as CircleButtonView
                    )
                }
            ) {
                bind {
                    val button = binding.view
                    button.render(item)

                    // Android's setOnClickListener makes a view clickable even when given null, so
                    // disabled items must reset clickable afterwards, while enabled recycled views
                    // become clickable again here.
                    if (item.enabled) {
                        button.setOnClickListener { onButtonClickListener?.invoke(item.id) }
                    } else {
                        button.setOnClickListener(null)
                        binding.view.isClickable = false
                    }
                }
            }
        )
    }

    init {
        // Disabling horizontal scrolling keeps the row fixed even if the items are wider than the
        // view.
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollHorizontally() = false
        }
        adapter = buttonsAdapter
        clipToPadding = false
        isNestedScrollingEnabled = false
        addItemDecoration(SpacingItemDecoration(buttonsAdapter = buttonsAdapter))
        // Without an item animator, diffed updates are applied immediately, with no change
        // animations.
        itemAnimator = null
    }

    fun render(state: ListState) {
        // The new list is diffed off the main thread, so it shows up after this call returns.
        buttonsAdapter.setItems(state.buttons)
    }

    fun setOnButtonClickListener(listener: (String) -> Unit) {
        onButtonClickListener = listener
    }

    class SpacingItemDecoration(
        val buttonsAdapter: AsyncListDifferDelegationAdapter<ButtonState>
    ) : ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // NO_POSITION happens for views being removed; they get no extra offset.
            val position = parent.getChildAdapterPosition(view)
            // With 3 items, lastIndex is 2, so positions 0 and 1 get a 2dp right gap and position
            // 2 gets none.
            if (position != NO_POSITION
                && position != buttonsAdapter.items.lastIndex
            ) {
                outRect.right = dpToPx(2)
            }
        }
    }

    data class ListState(
        val buttons: List<ButtonState>
    ) {
        override fun toString(): String = "State(buttons=$buttons)"
    }
}
