/*
 * Shows a fixed change-phone text row and calls onPhoneClick when it is tapped; while no callback
 * is set, the tap does nothing.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.yandex.bricks.Brick
import ru.yandex.mobile.gasstations.R

/** The settings' phone row, whose tap changes the account's phone. */
class PersonalPhoneBrick(activity: Activity) : Brick() {

    /**
     * Read at tap time, so it may be set after the row is built.
     */
    var onPhoneClick: (() -> Unit)? = null

    private val row = TextView(activity).apply {
        setText(R.string.messaging_profile_change_phone)
        setPadding(48, 48, 48, 48)
        setOnClickListener { onPhoneClick?.invoke() }
    }

    override fun getView(): View = row
}
