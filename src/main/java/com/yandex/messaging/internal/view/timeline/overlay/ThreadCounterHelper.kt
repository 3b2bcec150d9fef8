/*
 * Shows a thread reply count label as an overlay over an anchor view, visible only while the count
 * is positive and enabled is true. Every state change goes through refresh. setCount calls it, and
 * so does the mentions extension. On the shown path, refresh restyles the label with or without
 * the saved end drawable, places the overlay and gives the listener a touch listener that forwards
 * taps landing inside the label. It then reports the label's inner width. On the hidden path,
 * refresh reports width 0 and clears the touch listener.
 */
package com.yandex.messaging.internal.view.timeline.overlay

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import chat.ChatController
import com.yandex.messaging.domain.personal.mentions.GetPersonalMentionsUseCase
import com.yandex.messaging.internal.ThreadChatRequest
import coroutines.CoroutineScopes
import n41.d_2
import overlay.ChatItem
import overlay.LayoutChangeListener
import overlay.OverlayHelperBase
import overlay.ThreadCounterClickListener
import ru.yandex.mobile.gasstations.R
import com.yandex.messaging.internal.storage.ParamNullChecks
import usecase.ChatInfoUseCase
import util.Dimensions

class ThreadCounterHelper(
    private val getChatInfoUseCase: ChatInfoUseCase,
    private val getPersonalMentionsUseCase: GetPersonalMentionsUseCase,
    scopes: CoroutineScopes,
    private val container: ViewGroup,
    anchor: View
) : OverlayHelperBase(container, anchor), ThreadCounter {

    private lateinit var chatController: ChatController
    private lateinit var chatRequest: ThreadChatRequest
    private var count = 0
    private var listener: ThreadCounter.Listener? = null

    private val scope = scopes.createScope(true) as d_2
    private val layoutChangeListener = LayoutChangeListener(this)
    /**
     * Written by updateHasMentions, which calls refresh only when the value changes; refresh reads
     * it to choose between drawable and plain styling.
     */
    var hasMentions = false
    private var mentionCount = 0
    private var showCounter = false
    private var enabled = true

    /**
     * Inflated on first access, which every refresh makes, even one that hides. The counter's
     * end-slot drawable and its start and end paddings are captured once here, so refresh can
     * switch between both stylings and still restore the originals.
     */
    private val viewHolder by lazy {
        val context = container.context
        val view: View = LayoutInflater.from(context).inflate(R.layout.msg_v_thread_counter_label, container, false)
        view.setOnClickListener(
            ThreadCounterClickListener(this)
        )
        val counter = view.findViewById<TextView>(R.id.counter)
        val dot = view.findViewById<View>(R.id.dot)
        val sobakaDrawable = counter.compoundDrawablesRelative[2]
        val sobakaDrawableEndPadding = counter.paddingEnd
        val paddingStart = counter.paddingStart
        ViewHolder(
            view,
            counter,
            dot,
            sobakaDrawable,
            sobakaDrawableEndPadding,
            paddingStart
        )
    }

    /**
     * Equal values return early, so binding the same count twice, for example 3 then 3, refreshes
     * only once.
     */
    override fun setCount(count: Int) {
        if (this.count == count) {
            return
        }
        this.count = count
        refresh()
    }

    /**
     * Reports the label width minus horizontal padding; for example, width 80 with start padding 8
     * and end padding 12 reports 60. Before the first layout the width is 0.
     */
    fun updateTouchArea() {
        val width = viewHolder.overlayView.width - viewHolder.overlayView.paddingStart - viewHolder.overlayView.paddingEnd
        listener?.onWidthChanged(width)
    }

    fun refresh() {
        val shouldShow = shouldShow()
        // Removed first so the add on the shown path never registers the same listener twice
        // across repeated refreshes.
        viewHolder.overlayView.removeOnLayoutChangeListener(layoutChangeListener)
        if (shouldShow) {
            // With mentions, the end padding becomes the saved drawable padding, the saved
            // drawable goes in the end slot, and the dot is hidden.
            if (hasMentions) {
                viewHolder.countTextView.setPaddingRelative(
                    viewHolder.countTextView.paddingStart,
                    viewHolder.countTextView.paddingTop,
                    viewHolder.sobakaEndPadding,
                    viewHolder.countTextView.paddingBottom
                )
                viewHolder.countTextView.setCompoundDrawablesRelative(
                    null,
                    null,
                    viewHolder.sobakaDrawable,
                    null
                )
                viewHolder.dotView.visibility = View.GONE
            } else {
                // Without mentions, the saved start padding is reused as the end padding and all
                // compound drawables are cleared.
                viewHolder.countTextView.setPaddingRelative(
                    viewHolder.countTextView.paddingStart,
                    viewHolder.countTextView.paddingTop,
                    viewHolder.textPadding,
                    viewHolder.countTextView.paddingBottom
                )
                viewHolder.countTextView.setCompoundDrawablesRelative(null, null, null, null)
                viewHolder.dotView.visibility = if (showCounter) View.VISIBLE else View.GONE
            }
            // Lets children of the container draw beyond its bounds.
            container.clipChildren = false
            // A fresh touch listener wrapping the label is assigned on every shown refresh,
            // through the listener's public field.
            listener?.touchListener = HitRectTouchListener(
                viewHolder.overlayView
            )
            setView(viewHolder.overlayView)
            show()
            // For example, paddingEnd 8 and paddingBottom 4 give offsets of 8 and dpToPx(16) plus
            // 4.
            setOffset(
                viewHolder.overlayView.paddingEnd,
                Dimensions.dpToPx(16) + viewHolder.overlayView.paddingBottom
            )
            viewHolder.overlayView.addOnLayoutChangeListener(layoutChangeListener)
            // Runs after show, so the listener gets the current width right away.
            updateTouchArea()
        } else {
            // Width 0 and a null touch listener tell the listener there is no tappable area.
            hide()
            listener?.onWidthChanged(0)
            listener?.touchListener = null
        }
    }

    /**
     * Forwards gestures from another view to the label. getHitRect gives the label's bounds in its
     * parent's coordinates, and the event's x and y are compared with them directly.
     */
    class HitRectTouchListener(private val delegateView: View) : View.OnTouchListener {
        private val hitRect = Rect()
        private val gestureDetector = GestureDetectorCompat(delegateView.context, object : GestureDetector.SimpleOnGestureListener() {
            // A down outside the rectangle returns false, so the gesture is not claimed.
            override fun onDown(e: MotionEvent): Boolean {
                return hitTest(this@HitRectTouchListener, delegateView, e)
            }

            // A tap inside the rectangle runs performClick on the label, which triggers the click
            // listener set at inflation.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return if (hitTest(this@HitRectTouchListener, delegateView, e)) {
                    delegateView.performClick()
                    true
                } else {
                    false
                }
            }
        })

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return gestureDetector.onTouchEvent(event)
        }

        companion object {
            fun hitTest(
                hitRectTouchListener: HitRectTouchListener,
                view: View,
                ev: MotionEvent
            ): Boolean {
                // One Rect per listener is reused on every test, and event coordinates are
                // truncated to Int before the check.
                view.getHitRect(hitRectTouchListener.hitRect)
                return hitRectTouchListener.hitRect.contains(ev.x.toInt(), ev.y.toInt())
            }
        }
    }

    class Dependencies(
        val chatInfoUseCase: ChatInfoUseCase,
        val personalMentionsUseCase: GetPersonalMentionsUseCase,
        val scopes: CoroutineScopes
    )

    /**
     * Holds the inflated views plus the drawable and paddings captured once at inflation.
     */
    data class ViewHolder(
        val overlayView: View,
        val countTextView: TextView,
        val dotView: View,
        val sobakaDrawable: Drawable?,
        val sobakaEndPadding: Int,
        val textPadding: Int
    )

    override fun getListener(): ThreadCounter.Listener? {
        return listener
    }

    override fun setListener(listener: ThreadCounter.Listener?) {
        this.listener = listener
    }

    override fun onItemBound(position: Int, item: ChatItem) {
        ParamNullChecks.onItemBound(this, item)
    }

    /**
     * Depends only on count and enabled.
     */
    fun shouldShow(): Boolean {
        return count > 0 && enabled
    }
}
