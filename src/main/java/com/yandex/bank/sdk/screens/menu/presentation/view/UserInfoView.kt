/*
 * Shows the user's name, e-mail and avatar, filled in by bindState from a UserInfoState. The click
 * listener is set once in init and calls whichever callback the latest bindState stored, so
 * rebinding swaps the action without adding new listeners. A non-null callback adds an arrow after
 * the e-mail and marks it as a button for accessibility. A null callback removes the arrow and
 * sets a no-op accessibility delegate. The avatar gets a ring background and padding only when
 * hasPlus is true.
 */
package com.yandex.bank.sdk.screens.menu.presentation.view

import accessibility.NoopAccessibilityDelegate
import accessibility.markAsButton
import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.yandex.bank.core.utils.bindImageModel
import contextutils.getDrawable
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.BankSdkUserInfoViewBinding
import menu.UserInfoState
import ru.yandex.mobile.gasstations.R
import spans.appendDrawable
import kotlin.math.roundToInt

@SuppressLint("SetTextI18n")
internal class UserInfoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    private val binding = BankSdkUserInfoViewBinding.inflate(LayoutInflater.from(context), this, true)
    private var emailClickAction: (() -> Unit)? = null

    init {
        binding.userEmailTextView.setOnClickListener { emailClickAction?.invoke() }
        (binding.root.layoutParams as LayoutParams).gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * The padding is read from a dimension resource as a float and rounded to whole pixels. In the
     * other branch, the background and padding go back to zero so a reused view loses any ring
     * from an earlier bind.
     */
    private fun setHasPlus(hasPlus: Boolean) {
        val image = binding.userAvatarImageView
        if (hasPlus) {
            image.setBackgroundResource(R.drawable.bank_sdk_bg_plus_ring)
            val padding = TypedValue()
            image.resources.getValue(R.dimen.bank_sdk_menu_user_photo_plus_ring_padding, padding, true)
            val paddingPixel = padding.float.roundToInt()
            image.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel)
        } else {
            image.background = null
            image.setPadding(DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE)
        }
    }

    fun bindState(state: UserInfoState, emailClickAction: (() -> Unit)?) {
        val context = context
        binding.userFullNameTextView.text = state.fullName.toCharSequence(context)
        // The text is wrapped in a SpannableString so appendDrawable can add the arrow as a span.
        // In the no-click branch, toString keeps only the plain text.
        val email = SpannableString.valueOf(state.email.toCharSequence(context))
        // The arrow is only shown when the e-mail is clickable
        binding.userEmailTextView.text = if (emailClickAction != null) {
            email.appendDrawable(getDrawable(context, R.drawable.bank_sdk_ic_arrow_short_forward))
        } else {
            email.toString()
        }

        val emailTextView = binding.userEmailTextView

        if (emailClickAction != null) {
            emailTextView.markAsButton()
        } else {
            ViewCompat.setAccessibilityDelegate(emailTextView, NoopAccessibilityDelegate())
        }

        state.avatar.bindImageModel(binding.userAvatarImageView)
        setHasPlus(state.hasPlus)

        // The callback is stored last, and the listener from init reads it at click time, so a
        // click always runs the newest action.
        this.emailClickAction = emailClickAction
    }

    private companion object {
        private const val DEFAULT_VALUE = 0
    }
}
