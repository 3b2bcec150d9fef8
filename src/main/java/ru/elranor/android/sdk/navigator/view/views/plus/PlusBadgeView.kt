/*
 * Displays a clickable badge that shows either a points number or a fallback label over a drawn
 * background. One setInfo overload takes a response and shows its balance when positive. The other
 * takes ready text and shows it when not blank. Taps reach onBadgeClick only after the response
 * overload has been used, because the text overload clears the stored response.
 */
package ru.elranor.android.sdk.navigator.view.views.plus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import drawables.DrawableAnchor
import drawables.PlusBackgroundDrawable
import ru.elranor.android.sdk.navigator.models.data.PlusResponse
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import metrics.Dimens

internal class PlusBadgeView(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * setInfo(PlusResponse) sets this and setInfo(String?) clears it. While it is null, taps do
     * nothing.
     */
    private var info: PlusResponse? = null

    var onBadgeClick: (PlusResponse) -> Unit = {}

    init {
        // The background drawable receives 12 dp scaled to pixels by the screen density, with the
        // container view as its anchor.
        inflate(context, R.layout.tanker_view_plus_badge, this)
        (getCachedView(R.id.tankerPlusContainer) as FrameLayout).background = PlusBackgroundDrawable(
            12 * Dimens.density,
            DrawableAnchor.ViewAnchor(getCachedView(R.id.tankerPlusContainer) as FrameLayout),
        )

        setOnClickListener {
            info?.let { onBadgeClick.invoke(it) }
        }
    }

    fun setInfo(info: PlusResponse) {
        this.info = info

        var isSet = false
        // The balance is truncated to a whole number, so 12.7 shows "12". A null payment or a
        // balance at or below 0.0 falls through to the label.
        info.payment?.takeIf { it.balance > .0 }?.let { payment ->
            (getCachedView(R.id.tankerPointsTv) as TextView).text = payment.balance.toInt().toString()
            (getCachedView(R.id.tankerPointsTv) as TextView).show()
            (getCachedView(R.id.tankerPlusTv) as TextView).hide()
            isSet = true
        }

        if (!isSet) {
            (getCachedView(R.id.tankerPointsTv) as TextView).hide()
            (getCachedView(R.id.tankerPlusTv) as TextView).show()
        }
    }

    fun setInfo(info: String?) {
        this.info = null

        var isSet = false
        // Null, empty or whitespace-only text shows the label instead of points.
        info?.takeIf { it.isNotBlank() }?.let { points ->
            (getCachedView(R.id.tankerPointsTv) as TextView).text = points
            (getCachedView(R.id.tankerPointsTv) as TextView).show()
            (getCachedView(R.id.tankerPlusTv) as TextView).hide()
            isSet = true
        }

        if (!isSet) {
            (getCachedView(R.id.tankerPointsTv) as TextView).hide()
            (getCachedView(R.id.tankerPlusTv) as TextView).show()
        }
    }

    /**
     * Only views that are found get cached. An id that finds no view returns null and is looked up
     * again on every call.
     */
    fun getCachedView(id: Int): View? =
        viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
}
