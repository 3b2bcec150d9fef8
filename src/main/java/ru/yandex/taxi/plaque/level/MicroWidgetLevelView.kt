/*
 * Horizontal LinearLayout that shows one level of micro widgets through a LevelAdapter.
 * updateLevel swaps in the new item list and dispatches a DiffUtil diff against the previous
 * items. It then binds the header and footer and, when the level has detail, asks the presenter to
 * show it once the view is attached. LevelItemCallback matches items by id and compares their
 * contents with equals.
 */
package ru.yandex.taxi.plaque.level

import adapters.ItemDiff
import adapters.LevelAdapter
import adapters.LevelDiffCallback
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import decorators.LevelDecorator
import models.LevelModel
import models.MicroWidgetModel
import presenters.LevelPresenter
import ru.yandex.taxi.plaque.factory.MicroWidgetsFactory
import ru.yandex.taxi.plaque.utils.ErrorReporter
import views.ViewHelper

@SuppressLint("ViewConstructor")
internal class MicroWidgetLevelView(
        context: Context,
        factory: MicroWidgetsFactory,
        reporter: ErrorReporter,
        private val presenter: LevelPresenter
) : LinearLayout(context) {

    /**
     * Built with this layout, the factory and LevelItemCallback, which supplies the item
     * comparisons.
     */
    private val adapter = LevelAdapter(this, factory, LevelItemCallback, reporter)

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = HORIZONTAL
        transitionName = "plaque_level_transition_name"
        gravity = Gravity.CENTER_VERTICAL
        // Children can draw outside their own bounds and over the padding.
        clipChildren = false
        clipToPadding = false
    }

    fun updateLevel(levelModel: LevelModel) {
        val newItems = levelModel.items
        // Swap the adapter's items and dispatch the diff against the previous ones
        val oldItems = adapter.items
        adapter.items = newItems
        // The old list must be read before the new one is assigned. The true argument turns on
        // move detection, so a widget whose id stays the same but whose position changes is
        // reported as moved rather than removed and inserted.
        adapter.dispatchDiff(DiffUtil.calculateDiff(LevelDiffCallback(oldItems, newItems, adapter), true))

        LevelDecorator.bindHeader(this, levelModel.headerStyle)
        LevelDecorator.bindFooter(this, levelModel.footer, null)

        // Levels without detail never reach the presenter; for the others, showing waits until the
        // view is attached.
        if (levelModel.detail != null) {
            ViewHelper.runWhenAttached(this) {
                presenter.show(levelModel)
            }
        }

    }

    private object LevelItemCallback : ItemDiff.ItemCallback {

        /**
         * Matching by id means a widget with changed contents but the same id is treated as an
         * update of the same item. Both casts throw if the items are not MicroWidgetModel.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return (oldItem as MicroWidgetModel).id() == (newItem as MicroWidgetModel).id()
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return (oldItem as MicroWidgetModel) == newItem as MicroWidgetModel
        }

    }

}
