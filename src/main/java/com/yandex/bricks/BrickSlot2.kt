package com.yandex.bricks

import android.view.View
import android.view.ViewGroup

/**
 * A slot of a layout that shows one brick at a time: the brick's view takes the place, id and
 * layout parameters of the view shown before, and the brick is attached while its view is in a
 * window. A slot whose view has no parent yet inserts the brick once the view is placed.
 */
class BrickSlot2(slotView: BrickSlotView) {

    /** The view that stands in the slot now: the slot view, or the shown brick's view. */
    var view: View = slotView
        private set

    internal var pendingJobs: BrickInsertCallback? = null

    private var brick: Brick? = null

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            brick?.attach()
        }

        override fun onViewDetachedFromWindow(v: View) {
            brick?.detach()
        }
    }

    fun show(brick: Brick) {
        val slotView = view as? BrickSlotView
        if (slotView != null && slotView.parent == null) {
            pendingJobs = BrickInsertCallback(this, brick)
            slotView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    pendingJobs?.invoke(slotView)
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        } else {
            insertBrick(view, brick)
        }
    }

    fun insert(brick: Brick) = show(brick)

    fun attachBrick(brick: Brick) = show(brick)

    fun insertBrick(current: View, brick: Brick) {
        if (this.brick === brick) return
        val parent = current.parent as ViewGroup
        val index = parent.indexOfChild(current)
        val brickView = brick.getView()
        brickView.id = current.id
        current.removeOnAttachStateChangeListener(attachListener)
        if (current.isAttachedToWindow) this.brick?.detach()
        parent.removeViewAt(index)
        this.brick = brick
        view = brickView
        brickView.addOnAttachStateChangeListener(attachListener)
        parent.addView(brickView, index, current.layoutParams)
    }
}

/** A slot as the screens that wrap their slot views name it. */
typealias BrickSlotWrapper = BrickSlot2
