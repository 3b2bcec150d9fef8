/*
 * Tip-recipient button that inflates its layout and reads its title and background choice from
 * styled attributes. iconUrl loads an image into the icon view with Glide, and title reads and
 * writes the title text view.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.checkout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import bouncer.BouncerStateSerializer

import com.bumptech.glide.Glide

import com.google.android.play.core.assetpacks.v0_2

import kotlinx.android.synthetic.main.tanker_button_tips_recipient.view.*

import ru.yandex.mobile.gasstations.R

class TankerTipsRecipientButton(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.tanker_button_tips_recipient, this)

        // Index 0 gives the title text. Index 1 is a flag, false by default, that chooses the
        // selected or plain background.
        val a = context.theme.obtainStyledAttributes(
            attrs,
            v0_2.m,
            0, 0
        )

        try {
            tankerTipsBtnTitleTv.text = a.getString(
                0
            )
            background = BouncerStateSerializer.getDrawable(
                context,
                if (a.getBoolean(
                        1,
                        false
                    )
                ) R.drawable.tanker_bg_tips_recipient_selected
                else R.drawable.tanker_bg_tips_recipient
            )
        } finally {
            // Runs in finally so the TypedArray is recycled even if reading an attribute throws.
            a.recycle()
        }
    }

    var iconUrl: String? = null
        set(value) {
            field = value
            // Every assignment starts a new load into iconIv, including when the value is null.
            Glide.with(iconIv).load(value)
                .d()
                .t(R.drawable.tanker_tips_default_recipient_avatar)
                .into(iconIv)
        }

    /**
     * Reading returns the text view's current text as a String, so after assigning null it returns
     * an empty string, not null.
     */
    var title: String?
        get() = tankerTipsBtnTitleTv.text.toString()
        set(value) {
            tankerTipsBtnTitleTv.text = value
        }
}
