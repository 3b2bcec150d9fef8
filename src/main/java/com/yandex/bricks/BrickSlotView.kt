package com.yandex.bricks

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The place in a layout where a brick's view goes: an empty view that the brick's view replaces. */
class BrickSlotView : View {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, defStyleAttr: Int, defStyleRes: Int) : super(context, null, defStyleAttr, defStyleRes)

    /** Until a brick's view takes its place, the slot takes no room. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(0, 0)
}
