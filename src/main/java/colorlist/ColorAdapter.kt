/*
 * Builds the rows of the car colour list for the project's recycler helpers. The factory inflates
 * each row and hands it the listener. Each holder shows the colour's title with a 24 dp circle of
 * that colour on its left, and reports taps.
 */
package colorlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import drawables.CircleDrawable
import listitems.ColorItem
import recycler.BaseViewHolder
import ru.elranor.android.sdk.navigator.view.views.car.add.colorchooser.CarColor
import ru.yandex.mobile.gasstations.R

/** The rows of the car colour choice: the colour's name and a circle of it. */
object ColorAdapter {
    /**
     * Told which colour was tapped.
     */
    interface Listener {
        fun onColorSelected(color: CarColor)
    }

    class ViewHolderFactory(layoutInflater: LayoutInflater, private val listener: Listener) : recycler.ViewHolderFactory(layoutInflater) {
        override fun createViewHolder(parent: ViewGroup) =
            ColorViewHolder(layoutInflater.inflate(R.layout.tanker_item_car_color, parent, false), listener)
    }

    class ColorViewHolder(view: View, private val listener: Listener) : BaseViewHolder<ColorItem>(view) {
        override fun bind(model: ColorItem) {
            (itemView as TextView).apply {
                setText(model.color.title)
                val size = resources.getDimensionPixelSize(R.dimen.tanker_24_dp)
                // setCompoundDrawables uses the drawable's own bounds, so the circle is given a
                // square of the dimen's size first.
                setCompoundDrawables(CircleDrawable(context, model.color.color, false).apply { setBounds(0, 0, size, size) }, null, null, null)
                // Each bind replaces the listener, so a reused row reports its current colour.
                setOnClickListener { listener.onColorSelected(model.color) }
            }
        }
    }
}
