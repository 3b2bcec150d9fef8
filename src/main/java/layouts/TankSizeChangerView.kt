/*
 * Builds the tank size dialog's views in code, each child under a fixed id that other code looks
 * up: a close frame, a subtitle, two minus/litres/plus rows and a done button. Both rows hold a
 * TextView with id valueTv, so a search from the root finds the normal row's; reach the small one
 * through litreEditSmallView.
 */
package layouts

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpControlButton
import ru.elranor.ui.RoundButton
import ru.yandex.mobile.gasstations.R

/**
 * The tank size dialog's view, built in code: a close button, the disclaimer, the litres between
 * minus and plus (a normal row, and a small row for short screens) and the done button.
 */
class TankSizeChangerView(context: Context) : LinearLayout(context) {

    private val density = resources.displayMetrics.density

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        // Converts dp to pixels with truncation: at density 2.625, 16 dp gives 42.0, so 42 px.
        val padding = (16 * density).toInt()
        setPadding(padding, padding, padding, padding)

        addView(FrameLayout(context).apply {
            id = R.id.closeView
            addView(label("✕", 20f))
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
        addView(label("", 14f).apply { id = R.id.subtitleTv })
        addView(row(R.id.minusControlNormalView, R.id.litreEditNormalView, R.id.plusControlNormalView, 28f))
        // Starts GONE and takes no space; the normal row stays visible until other code hides it.
        addView(row(R.id.minusControlSmallView, R.id.litreEditSmallView, R.id.plusControlSmallView, 20f).apply {
            visibility = View.GONE
        })
        addView(RoundButton(context, null).apply {
            id = R.id.doneBtn
            setTitle(R.string.tanker_button_done)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Minus control, a weighted middle frame, then the plus control; with a 1000 px row and 126 px
     * controls, the middle gets 748 px.
     */
    private fun row(minusId: Int, editId: Int, plusId: Int, textSize: Float) = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(control(minusId, "−"))
        addView(FrameLayout(context).apply {
            id = editId
            addView(label("", textSize).apply { id = R.id.valueTv; gravity = Gravity.CENTER })
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(control(plusId, "+"))
    }

    private fun control(buttonId: Int, sign: String): View {
        val size = (48 * density).toInt()
        return FrameLayout(context).apply {
            addView(PumpControlButton(context, null).apply {
                id = buttonId
                setBackgroundColor(Color.parseColor("#FFE0E0E0"))
            }, FrameLayout.LayoutParams(size, size))
            // Added after the button, so the sign is drawn on top of it at the same square size.
            addView(label(sign, 24f).apply { gravity = Gravity.CENTER }, FrameLayout.LayoutParams(size, size))
        }.also { it.layoutParams = ViewGroup.LayoutParams(size, size) }
    }

    private fun label(text: String, sizeSp: Float) = TextView(context).apply {
        this.text = text
        textSize = sizeSp
        setTextColor(Color.parseColor("#DE000000"))
    }
}
