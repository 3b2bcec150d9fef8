package mapper

import android.graphics.Color
import com.google.gson.Gson
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusGradient
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.graphql.gradient.GradientResponse

/** Reads the backend's colours: a hex colour ("#RRGGBB", "#AARRGGBB") or a linear gradient's JSON. */
class GsonMapper(private val gson: Gson) {

    /** The light and dark colour; one that cannot be read is null. */
    fun mapColor(light: String, dark: String): PlusThemedColor<PlusColor> = PlusThemedColor(color(light), color(dark))

    private fun color(text: String): PlusColor? = runCatching {
        if (text.trimStart().startsWith("{")) {
            val gradient = gson.fromJson(text, GradientResponse.LinearGradientResponse::class.java)
            val colors = gradient.colors.map { stop ->
                (Color.parseColor(stop.hex).toLong() and 0xFFFFFF) or ((stop.alpha * 255).toLong() shl 24)
            }
            PlusColor.Gradient(listOf(PlusGradient.Linear(colors, gradient.colors.map { it.location }, gradient.angle)))
        } else {
            PlusColor.Color(Color.parseColor(text))
        }
    }.getOrNull()
}
