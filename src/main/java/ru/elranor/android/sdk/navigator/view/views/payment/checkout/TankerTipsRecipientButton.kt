/*
 * A recipient button with a round icon loaded by Glide and a title. The title and background come
 * from XML attributes read once in init.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.checkout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.tanker_button_tips_recipient.view.*
import resources.ColorResolver
import ru.yandex.mobile.gasstations.R

class TankerTipsRecipientButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var iconUrl: String? = null
        set(value) {
            field = value

            // Each assignment starts a new circle-cropped Glide load into iconIv, and the
            // placeholder shows until the load finishes.
            Glide.with(iconIv)
                .load(value)
                .circleCrop()
                .placeholder(R.drawable.tanker_ic_tanker_placeholder)
                .into(iconIv)
        }

    /**
     * The getter reads back the TextView, so after setting null it returns an empty string.
     */
    var title: String?
        get() = tankerTipsBtnTitleTv.text.toString()
        set(value) {
            tankerTipsBtnTitleTv.text = value
        }

    init {
        inflate(context, R.layout.tanker_button_tips_recipient, this)

        val ta = context.theme.obtainStyledAttributes(
            attrs, R.styleable.TankerTipsRecipientButton, 0, 0
        )

        // Index 0 is the title, and index 1 picks the selected background, defaulting to
        // unselected. The finally block recycles the TypedArray even if reading throws.
        try {
            tankerTipsBtnTitleTv.text = ta.getString(0)
            background = ColorResolver.getDrawable(context, if (ta.getBoolean(1, false)) {
                R.drawable.tanker_bg_tips_recipient_selected
            } else {
                R.drawable.tanker_bg_tips_recipient
            })
        } finally {
            ta.recycle()
        }
    }
}
