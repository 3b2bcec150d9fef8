package com.yandex.messaging.internal.avatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** A chat's or user's avatar, with the online mark and border that its screen sets. */
class AvatarImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var indicatorSize = 0
    private var online = false
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f; color = 0 }
    private val onlineMark = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2EB872.toInt() }

    fun setOnlineIndicatorSize(size: Int) {
        indicatorSize = size
    }

    fun setBorderColor(color: Int) {
        border.color = color
        invalidate()
    }

    fun setOnline(online: Boolean) {
        this.online = online
        invalidate()
    }

    /** A meeting in the chat shows nowhere here: calls are not built. */
    fun setHasMeeting(meeting: Boolean) = Unit

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (border.color != 0) canvas.drawOval(2f, 2f, width - 2f, height - 2f, border)
        if (online && indicatorSize > 0) {
            val radius = indicatorSize / 2f
            canvas.drawCircle(width - radius, height - radius, radius, onlineMark)
        }
    }
}
