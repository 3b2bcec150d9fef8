/*
 * A horizontal RecyclerView of half-hour time steps starting at the current hour, which snaps one
 * item to the center. Its adapter has three view types. Two decorations and a scroll listener all
 * read snapPosition to style or report the centered item. Items are filled once in init. After the
 * first layout it scrolls to index 2 and calls onItemSnapped with the first item's time and index
 * 2's time. The padding set in onMeasure leaves a 50dp slot in the middle of the view.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.duration.timeline

import recycler.AddressListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import holders.HalfHourLabelViewHolder
import holders.HourLabelViewHolder
import viewholders.SpacerViewHolder
import items.HalfHourItem
import items.HourItem
import items.TimelineItem
import listener.TimelineListener
import metrics.Dimens
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    ) : RecyclerView(context, attrs) {

        private val adapter: AddressListAdapter = run {
            val inflater = LayoutInflater.from(context)
            val factories = mapOf(
                50 to HourLabelViewHolder.Factory(inflater),
                51 to SpacerViewHolder.Factory(inflater),
                52 to HalfHourLabelViewHolder.Factory(inflater)
            )
            AddressListAdapter(factories)
        }
        private val snapHelper = LinearSnapHelper()

        /**
         * Shared by init and createTimelineItem; each use overwrites its time.
         */
        private val calendar = Calendar.getInstance()
        internal val items = mutableListOf<TimelineItem>()

        var onItemSnapped: (Long, Long) -> Unit = { _, _ -> }

        /**
         * Adapter position of the view the snap helper would center, or NO_POSITION if there is no
         * layout manager or no snap view. Both decorations read it on every draw.
         */
        internal val snapPosition: Int
            get() {
                val manager = layoutManager ?: return NO_POSITION
                val snapView = snapHelper.findSnapView(manager) ?: return NO_POSITION
                return manager.getPosition(snapView)
            }

        init {
            // Lets items scroll through the padding, which TimelineDivider handles by centering
            // its bars vertically.
            clipToPadding = false
            setAdapter(adapter)
            itemAnimator = null
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            addItemDecoration(TimelineDivider(context, this))
            addItemDecoration(TimeDivider(context, this))
            addOnScrollListener(TimelineListener(this))

            // Half-hour steps starting from the current hour
            val date = System.currentTimeMillis()
            calendar.time = Date(date)
            // Truncates to the start of the hour; for example, 14:37:12 becomes 14:00.
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            var startOfDay = calendar.timeInMillis
            val halfHourMillis = TimeUnit.MINUTES.toMillis(30)
            // Runs 59 times, so the items run from the current hour to 29 hours later.
            for (index in 1 until 60) {
                items.add(createTimelineItem(startOfDay))
                startOfDay += halfHourMillis
            }
            adapter.setItems(items)
            // The listener removes itself, so the scroll and callback happen once, after the first
            // layout has given the view its size.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    scrollToPosition(2)
                    onItemSnapped.invoke(items.first().millis, items[2].millis)
                }
            })
            snapHelper.attachToRecyclerView(this)
        }

        private fun createTimelineItem(l: Long): TimelineItem {
            calendar.time = Date(l)
            // Because the start is on the hour and steps are 30 minutes, items alternate between
            // hour and half-hour.
            return if (calendar.get(Calendar.MINUTE) == 0) {
                HourItem(l)
            } else {
                HalfHourItem(l)
            }
        }

        override fun onMeasure(widthSpec: Int, heightSpec: Int) {
            super.onMeasure(widthSpec, heightSpec)
            // For example, a 400px width with dp=2 leaves 150px on each side of the 100px slot.
            // The left side gets an extra 22dp.
            val horizontalOffset = (measuredWidth - (50 * Dimens.dp).toInt()) / 2
            setPadding(
                (22 * Dimens.dp).toInt() + horizontalOffset,
                (20 * Dimens.dp).toInt(),
                horizontalOffset,
                (20 * Dimens.dp).toInt()
            )
        }

    }
