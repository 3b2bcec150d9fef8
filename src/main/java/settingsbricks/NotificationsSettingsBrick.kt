/*
 * Builds a switch in code and syncs it with the preference store on every attach: it shows the
 * stored value, then writes the user's changes back.
 */
package settingsbricks

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.yandex.bricks.Brick
import com.yandex.messaging.data.SdkPreferenceStore
import ru.yandex.mobile.gasstations.R

/** The settings' notifications switch: whether new messages are notified, kept in the SDK's preferences. */
class NotificationsSettingsBrick(activity: Activity, private val preferenceStore: SdkPreferenceStore) : Brick() {

    private val switch = SwitchCompat(activity).apply {
        setText(R.string.messaging_profile_notifications)
        setPadding(PADDING, PADDING, PADDING, PADDING)
    }

    override fun getView(): View = switch

    override fun onBrickAttach() {
        super.onBrickAttach()
        // The listener is cleared before the stored value is set, so showing the store's value
        // does not write it back again.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = preferenceStore.notificationsEnabled
        switch.setOnCheckedChangeListener { _, checked -> preferenceStore.notificationsEnabled = checked }
    }

    private companion object {
        /**
         * Raw pixels, not dp, applied to all four sides.
         */
        const val PADDING = 48
    }
}
