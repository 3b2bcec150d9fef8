/*
 * Shows one period's paid and discount totals with a progress bar, and becomes an expandable row
 * once a click handler is assigned. The layout is inflated in init, setInfo fills the texts and
 * bar, and the onItemClick setter shows the arrow and installs the listener that flips the open
 * state.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import formatting.sumFormat
import clicks.onClick
import ru.elranor.android.sdk.navigator.models.data.OrderStatistic
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R

class OrderStatisticProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Starts Closed and changes only inside the click listener, so a fresh view reports Opened on
     * its first click.
     */
    private var _state = State.Closed

    var onItemClick: (State) -> Unit = {}
        set(value) {
            field = value

            // The arrow is shown and the click listener is set up only when a handler is assigned,
            // not in init.
            findViewById<AppCompatImageView>(R.id.arrowIv).show()
            findViewById<ConstraintLayout>(R.id.parentView).onClick {
                // Toggle between opened and closed, turning the arrow to match
                val state = if (_state == State.Closed) State.Opened else State.Closed
                _state = state
                findViewById<AppCompatImageView>(R.id.arrowIv).animate()
                    .rotation((if (state == State.Closed) 0f else -180f))
                    .start()
                // Reports the state after the flip, and reads the property, so it calls whichever
                // handler is assigned at click time.
                onItemClick.invoke(_state)
            }
        }

    init {
        View.inflate(context, R.layout.tanker_view_order_statistic_progress, this)
    }

    fun setInfo(statistic: OrderStatistic) {
        findViewById<TextView>(R.id.periodTv).text = statistic.label
        findViewById<TextView>(R.id.wastedSumTv).text = statistic.sumPaid.sumFormat(true, statistic.currencySymbol)
        findViewById<TextView>(R.id.savedSumTv).text = statistic.sumDiscount.sumFormat(true, statistic.currencySymbol)
        if (statistic.sumDiscount > 0.0) {
            // The bar spans the paid sum and fills to paid minus discount, both truncated to Int;
            // for example, paid 1000.0 and discount 200.0 give max 1000 and progress 800.
            findViewById<ProgressBar>(R.id.progressBar).max = statistic.sumPaid.toInt()
            findViewById<ProgressBar>(R.id.progressBar).progress = (statistic.sumPaid - statistic.sumDiscount).toInt()
        } else {
            // No discount: show the bar as full
            findViewById<ProgressBar>(R.id.progressBar).max = 1
            findViewById<ProgressBar>(R.id.progressBar).progress = 1
        }

    }

    enum class State {
        Opened,
        Closed
    }
}
