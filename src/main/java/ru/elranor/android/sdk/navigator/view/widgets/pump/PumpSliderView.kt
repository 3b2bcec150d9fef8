package ru.elranor.android.sdk.navigator.view.widgets.pump

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import colors.resolveColor
import ru.yandex.mobile.gasstations.R

/** The label beside the pump's level: the sum and volume of that level, with a cursor. */
class PumpSliderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.tanker_view_pump_slider, this)
    }

    var price: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.priceTv).text = value
        }

    var volume: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.volumeTv).text = value
        }

    /** A colour resource for the cursor. */
    var cursorColor: Int = R.color.tanker_green
        set(value) {
            field = value
            findViewById<TextView>(R.id.priceTv).backgroundTintList =
                ColorStateList.valueOf(context.resolveColor(value))
        }
}
