/*
 * Rating button inflated from a layout, whose count label, like icon and title change through
 * property setters, while a click passes the current voted flag to the onClick callback.
 */
package ru.elranor.android.sdk.navigator.view.views.station

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import ru.elranor.utils.extensions.setElevationRes
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R

class VoteButton(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.tanker_button_rating, this)

        findViewById<View>(R.id.backgroundFrame).setElevationRes(R.dimen.tanker_round_button_elevation)
        findViewById<View>(R.id.tankerLikesTv).setElevationRes(R.dimen.tanker_round_button_elevation)

        // The listener reads onClick and voted at click time, so a callback or state set later is
        // used; the button never flips voted itself.
        setOnClickListener { onClick(voted) }
    }

    /**
     * The initializer writes the backing field without running the setter, so the label keeps its
     * layout state until likes is first assigned; after that it shows only for counts above zero,
     * e.g. 0 hides it and 3 shows "3".
     */
    var likes: Int = initialLikes
        set(value) {
            field = value
            findViewById<TextView>(R.id.tankerLikesTv).apply {
                text = value.toString()
                showIf(value > 0)
            }
        }

    var voted: Boolean = false
        set(value) {
            field = value
            findViewById<AppCompatImageView>(R.id.imageView).setImageResource(
                if (value) {
                    R.drawable.tanker_ic_like
                } else R.drawable.tanker_ic_unlike
            )
        }

    var text: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.titleTv).text = value
        }

    var onClick: (Boolean) -> Unit = {}

    companion object {
        private const val initialLikes = 0
    }

}
