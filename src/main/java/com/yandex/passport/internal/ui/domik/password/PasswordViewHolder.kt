package com.yandex.passport.internal.ui.domik.password

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.yandex.passport.R
import com.yandex.passport.legacy.UiUtil

/** The password screen's views. */
class PasswordViewHolder(view: View) {
    val titleText: TextView = view.findViewById(R.id.text_title)
    val subtitleText: TextView = view.findViewById(R.id.text_subtitle)
    val avatarView: ImageView = view.findViewById(R.id.image_avatar)
    val passwordLayout: TextInputLayout = view.findViewById(R.id.layout_password)
    val passwordInput: EditText = view.findViewById(R.id.edit_password)
    val hintMarker: View = view.findViewById(R.id.image_hint_marker)
    val totpHint: TextView = view.findViewById(R.id.text_totp_hint)
    val checkBox: CheckBox = view.findViewById(R.id.checkbox_native_to_browser)
    val primaryButton: Button = view.findViewById(R.id.button_next)
    val secondButton: Button = view.findViewById(R.id.button_second)
    val thirdButton: Button = view.findViewById(R.id.button_third)
    val socialButtonRoot: View = view.findViewById(R.id.layout_social)
    val socialButton: MaterialButton = view.findViewById(R.id.button_social)

    /** Takes the keyboard away when the screen stops, so it does not stay over the next one. */
    val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) = UiUtil.hideSoftKeyboard(passwordInput)
    }
}

/** Puts the icon with the resource id [icon] on the button, or takes it away for null. */
fun MaterialButton.setIcon(icon: Int?) = if (icon == null) setIcon(null) else setIconResource(icon)
