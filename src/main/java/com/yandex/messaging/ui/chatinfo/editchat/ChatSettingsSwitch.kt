/*
 * Shows a labelled switch row whose label text and optional start icon come from styled
 * attributes, and hands each change of the inner SwitchCompat to onCheckedChangeListener. A tap
 * anywhere on the row flips the switch. Setting isChecked from code detaches the listener for that
 * write, so those changes do not reach the callback. The blocked flag passes screenView to
 * ViewUtils.show or ViewUtils.hide.
 */
package com.yandex.messaging.ui.chatinfo.editchat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import ru.yandex.mobile.gasstations.R
import styleable.Styleables
import viewutils.ViewUtils

class ChatSettingsSwitch : FrameLayout {
    private val switchControl: SwitchCompat
    private val screenView: View
    /**
     * Receives the new state when the user flips the inner switch or taps the row, but not when
     * isChecked is assigned.
     */
    var onCheckedChangeListener: (isChecked: Boolean) -> Unit = {}

    var switchEnabled: Boolean = true
        set(value) {
            // The equality check skips redundant writes to the control.
            if (field == value) {
                return
            }
            field = value
            switchControl.isEnabled = value
        }

    var blocked: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // Repeated assignments of the same value return early, so screenView is only passed on
            // when the flag changes.
            if (value) ViewUtils.show(screenView, false)
            else ViewUtils.hide(screenView, false)
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        inflate(context, R.layout.msg_v_chat_settings_switch, this)
        ViewUtils.hide(this, false)
        val label = findViewById<TextView>(R.id.chat_settings_label)
        switchControl = findViewById<SwitchCompat>(R.id.chat_settings_switch).apply {
            setOnCheckedChangeListener { _, checked ->
                onCheckedChangeListener(checked)
            }
        }
        screenView = findViewById<View>(R.id.switch_screen)
        // The field initializer sets the backing field without running the setter, so this line
        // carries the default true to the freshly inflated control.
        switchControl.isEnabled = switchEnabled
        context.obtainStyledAttributes(attrs, Styleables.chatSettingsSwitch, 0, 0).apply {
            // Attribute 1 holds the label text, attribute 0 the icon resource.
            label.text = getString(1)
            val iconDrawable = getResourceId(0, 0)
            // A resource id of 0 means no icon was given, so the label gets no drawable. Otherwise
            // the icon goes on the start side only.
            if (iconDrawable != ZERO_VALUE) {
                label.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    iconDrawable,
                    ZERO_VALUE,
                    ZERO_VALUE,
                    ZERO_VALUE
                )
            }
            recycle()
            // TypedArray has no setOnClickListener, so this sets the row's own click handler. It
            // flips the switch, which then fires the inner listener.
            setOnClickListener {
                switchControl.isChecked = !switchControl.isChecked
            }
        }
    }

    var isChecked: Boolean
        get() = switchControl.isChecked
        set(checked) {
            if (switchControl.isChecked == checked) return
            // The lambda attached afterwards matches the one set in the constructor, so user
            // toggles are forwarded again after the write.
            switchControl.setOnCheckedChangeListener(null)
            switchControl.isChecked = checked
            switchControl.setOnCheckedChangeListener { _, isChecked -> onCheckedChangeListener(isChecked) }
        }

    companion object {
        const val ZERO_VALUE = 0
    }
}
