/*
 * Draws a time label above each hour and half-hour item of the timeline, using a larger green
 * style for the item that the snap helper currently centers. It runs as an item decoration during
 * the RecyclerView's draw pass and reads the snapped position from the TimelineView it is given.
 * Each string is measured before it is drawn so that the text can be centered on its item.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.duration.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.res.ResourcesCompat
import holders.HalfHourLabelViewHolder
import holders.HourLabelViewHolder
import holders.TimelineItemViewHolder
import metrics.Dimens
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.yandex.mobile.gasstations.R
import java.util.Date

internal class TimeDivider(context: Context, val timelineView: TimelineView) : RecyclerView.ItemDecoration() {

    private val inactivePaint: TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
        color = ColorResolver.getColor(context, R.color.tanker_textColorAlpha100)
        textSize = 13 * Dimens.dp
        typeface = ResourcesCompat.getFont(context, R.font.ys_text_regular)
    }

    private val activePaint: TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
        color = ColorResolver.getColor(context, R.color.tanker_green)
        textSize = 15 * Dimens.dp
        typeface = ResourcesCompat.getFont(context, com.yandex.passport.R.font.ys_text_medium)
    }

    private val textBounds = Rect()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        c.save()
        for (i in 0 until parent.childCount) {
            val itemView = parent.getChildAt(i)
            val holder = parent.getChildViewHolder(itemView)
            // Only label holders get text, so spacer items stay blank.
            if (holder is HourLabelViewHolder
                || holder is HalfHourLabelViewHolder
            ) {
                val vh = (holder as TimelineItemViewHolder)
                // Items without a time are skipped, not drawn.
                val millis = vh.time ?: continue
                val dateTime = Date(millis)
                val hhmm = DateFormatter.format(dateTime)
                // snapPosition is NO_POSITION when nothing is snapped, so in that case every label
                // uses the inactive style.
                val activeItem = timelineView.snapPosition == (vh.position())
                val paint: Paint = if (activeItem) activePaint else inactivePaint
                // The active label is raised further above the item's top, 6dp instead of 2dp,
                // because its text is larger.
                val yOffset = if (activeItem) 6 * Dimens.dp else 2 * Dimens.dp
                paint.getTextBounds(hhmm, 0, hhmm.length, textBounds)
                // x centers the measured text on the item's midpoint, then shifts it 1dp left. For
                // example, x=100, width=50 and text width 30 give 110 - dp. y is the text
                // baseline, so the label sits above the item.
                c.drawText(
                    hhmm,
                    0,
                    hhmm.length,
                    vh.itemView.x + vh.itemView.width / 2 - textBounds.width() / 2 - Dimens.dp,
                    vh.itemView.y - yOffset,
                    paint
                )
            }
        }
        c.restore()
    }

}
