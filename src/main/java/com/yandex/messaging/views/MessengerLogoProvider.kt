/*
 * Builds the messenger logo as a drawable by stacking path layers in a composite artist, each in
 * an 82-unit viewport. The first path part is added three times: a solid fill, then two linear
 * gradients that fade to fully transparent white. Each remaining part gets a single solid fill.
 * The finished artist is wrapped in a new ArtistDrawable whose dimensions come from the builder.
 */
package com.yandex.messaging.views

import android.app.Activity
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import com.yandex.alicekit.core.artist.Artist
import com.yandex.alicekit.core.artist.ArtistDrawable
import com.yandex.alicekit.core.artist.ArtistDrawableBuilder
import com.yandex.alicekit.core.artist.CompositeArtistBuilder
import ru.yandex.mobile.gasstations.R

class MessengerLogoProvider {

    fun provideMessengerLogo(activity: Activity): ArtistDrawable<out Artist> {
        val artistsDrawable = ArtistDrawableBuilder(activity)

        val compositeArtist = CompositeArtistBuilder(artistsDrawable.context)
        compositeArtist.pathArtist { artist ->
            artist.viewportSize(82f)
            artist.pathData(R.string.path_messenger_logo_part1)
            artist.color = Color.parseColor("#00D7D7")
        }
        compositeArtist.pathArtist { artist ->
            artist.viewportSize(82f)
            artist.pathData(R.string.path_messenger_logo_part1)
            // -1 is opaque white; the gradient runs from it to transparent white along the line
            // between the two points in viewport coordinates, and CLAMP repeats the end colors
            // beyond that segment.
            artist.shader = LinearGradient(131.328f, -83.6016f, 41f, 48.3672f,
                intArrayOf(-1, Color.parseColor("#00FFFFFF")),
                null, Shader.TileMode.CLAMP)
        }
        compositeArtist.pathArtist { artist ->
            artist.viewportSize(82f)
            artist.pathData(R.string.path_messenger_logo_part1)
            artist.shader = LinearGradient(41f, 97.6953f, 100.578f, -33.6328f,
                intArrayOf(Color.parseColor("#00BCBC"), Color.parseColor("#00FFFFFF")),
                null, Shader.TileMode.CLAMP)
        }
        compositeArtist.pathArtist { artist ->
            artist.viewportSize(82f)
            artist.pathData(R.string.path_messenger_logo_part2)
            artist.color = Color.parseColor("#FAFFFE")
        }
        compositeArtist.pathArtist { artist ->
            artist.viewportSize(82f)
            artist.pathData(R.string.path_messenger_logo_part3)
            artist.color = Color.parseColor("#C8F4F9")
        }
        compositeArtist.pathArtist { artist ->
            artist.viewportSize(82f)
            artist.pathData(R.string.path_messenger_logo_part4)
            artist.color = Color.parseColor("#DEF8FB")
        }
        compositeArtist.pathArtist { artist ->
            artist.viewportSize(82f)
            artist.pathData(R.string.path_messenger_logo_part5)
            artist.color = Color.parseColor("#FAFFFE")
        }
        artistsDrawable.artist = compositeArtist.artist

        return artistsDrawable.artist?.run {
            ArtistDrawable(this).apply {
                // A size above -1 gives a square drawable; otherwise the builder's separate width
                // and height are used.
                if (artistsDrawable.size > -1) {
                    width = artistsDrawable.size
                    height = artistsDrawable.size
                } else {
                    width = artistsDrawable.width
                    height = artistsDrawable.height
                }
            }
        } ?: throw java.lang.IllegalStateException("No artist provided")
    }
}
