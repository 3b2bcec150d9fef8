/*
 * Holds the drawing artists for the chat send icon, all themed by the send-icon colour attributes.
 * There is a filled circle with ripple, plus configuration blocks for microphone, submit, timer,
 * progress ring, busy and cross paths, each passed to `v0.Y` with the context. Everything is built
 * eagerly at construction. The seven results are gathered into `artists`, and the init block then
 * makes each one visible at full opacity.
 */
package com.yandex.messaging.internal.view.input.mesix

import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.google.android.play.core.assetpacks.v0
import com.yandex.alicekit.core.artist.Artist
import com.yandex.alicekit.core.artist.CircleArtist
import com.yandex.alicekit.core.artist.FillArtistCircleFactory
import display.DisplayUtils
import ru.yandex.mobile.gasstations.R
import java.util.Locale

internal class ArtistHolder(context: Context) {
    /**
     * The factory's settings are copied onto a fresh CircleArtist by applyTo, so they must be set
     * before that call. With a radius of 28 the artist becomes 56 by 56. A zero or negative radius
     * leaves the size as applyTo set it.
     */
    val circleArtist: CircleArtist = run {
        val factory = FillArtistCircleFactory(context).apply {
            background = R.attr.messagingChatSendIconBackgroundColor
            rippleEnabled = true
            alpha = 1f
        }
        val artist = CircleArtist()
        factory.applyTo(artist)
        // A positive radius sizes the circle to its diameter
        val radius = factory.radius
        if (radius > 0f) {
            val diameter = radius * 2
            artist.setSize(diameter, diameter)
        }
        artist
    }
    /**
     * The microphone, submit and progress blocks all use size 56, matching one another.
     */
    val microphoneArtist = v0.Y(context) {
        color = R.attr.messagingChatSendIconColor
        path = R.string.path_mesix_microphone
        size = 56f
    }
    val submitArtist = v0.Y(context) {
        color = R.attr.messagingChatSendIconColor
        path = R.string.path_mesix_submit
        size = 56f
        // Mirror the icon for right-to-left locales
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0) ?: Locale.getDefault()
        } else {
            context.resources.configuration.locale ?: Locale.getDefault()
        }
        // This is read once at construction, so a later locale change does not update the flag on
        // this holder.
        rtlHandled = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
    }
    val clockArtist = v0.Y(context) {
        color = R.attr.messagingChatSendIconColor
        path = R.string.path_mesix_timer
        size = 14f
    }
    val progressArtist = v0.Y(context) {
        color = R.attr.messagingChatSendIconColor
        path = R.string.path_mesix_circle
        size = 56f
        style = Paint.Style.STROKE
        // Four density-independent pixels are converted to pixels, so a density of 2.75 gives a
        // stroke of 11. The shadow is zeroed so that only the outline is drawn.
        strokeWidth = DisplayUtils.displayMetrics.density * 4f
        shadowRadius = 0f
        shadowDx = 0f
        shadowDy = 0f
    }
    val busyArtist = v0.Y(context) {
        color = R.attr.messagingChatSendIconColor
        path = R.string.path_mesix_busy
        size = 24f
    }
    val crossArtist = v0.Y(context) {
        color = R.attr.messagingChatSendIconColor
        path = R.string.path_mesix_cross
        size = 24f
    }

    /**
     * Lists the seven artists in declaration order so that the init block can treat all of them
     * alike.
     */
    val artists: List<Artist> = listOf(
        circleArtist,
        microphoneArtist,
        submitArtist,
        clockArtist,
        progressArtist,
        busyArtist,
        crossArtist
    )

    /**
     * Starts at 0, and nothing in this class reads or changes it.
     */
    var state: Int = 0

    /**
     * Runs after every property initializer above, so all seven artists already exist here.
     */
    init {
        artists.forEach {
            it.isVisible = true
            it.alpha = 1f
        }
    }
}
