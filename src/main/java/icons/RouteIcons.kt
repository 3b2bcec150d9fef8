package icons

import android.content.Context
import formatting.formatTime
import pinstyle.PinBubble
import pinstyle.PinStyle

/** A route's label: [text] on a bubble; with [hasTail] the bubble is the route's end marker colour. */
class LabelIcon(id: String, context: Context, text: String, hasTail: Boolean = false) :
    PinStyle(id, context, text, null, bubble = if (hasTail) PinBubble.BubbleStyle(END_COLOR) else null) {
    private companion object {
        const val END_COLOR = 0xFF1E88E5.toInt()
    }
}

/** A route's travel time on its middle. */
class DurationIcon(context: Context, seconds: Double) :
    PinStyle("duration_$seconds", context, formatTime(seconds.toLong()), null)
