/*
 * Shows a settings row whose text says whether the app may read the phone's contacts. While it may
 * not, a tap asks the listener to request that permission.
 */
package com.yandex.messaging.ui.settings

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.yandex.bricks.Brick
import ru.yandex.mobile.gasstations.R

/** The settings' address book row: whether the phone's contacts may be read; a tap asks for them while they may not. */
class ContactsSyncStatusBrick(private val activity: Activity) : Brick() {

    interface Listener {
        fun requestContactsPermission()
    }

    var listener: Listener? = null

    private val row = TextView(activity).apply {
        setPadding(48, 48, 48, 48)
        // Once the permission is granted, a tap does nothing; it also does nothing while no
        // listener is set.
        setOnClickListener { if (!granted()) listener?.requestContactsPermission() }
    }

    private fun granted() = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    override fun getView(): View = row

    override fun onBrickAttach() {
        super.onBrickAttach()
        // The text is set only on attach, so a grant made while the row is shown appears on the
        // next attach.
        row.setText(if (granted()) R.string.messaging_profile_contacts_synced else R.string.messaging_profile_contacts_sync)
    }
}
