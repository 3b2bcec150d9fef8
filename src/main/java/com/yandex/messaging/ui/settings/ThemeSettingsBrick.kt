/*
 * Shows the app's night mode in a settings row and changes it through SelectOptionDialog. The row
 * text is refreshed on attach and after each pick, and each refresh reads AppCompatDelegate's
 * default night mode again.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.yandex.bricks.Brick
import ru.yandex.mobile.gasstations.R

/** The settings' theme row: the app's day or night mode, chosen in a dialog. */
class ThemeSettingsBrick(private val activity: Activity, private val dialog: SelectOptionDialog) : Brick() {

    /**
     * The dialog lists the choices in this order, and the first one also serves as the fallback
     * label.
     */
    private val options = listOf(
        SelectOptionDialog.Option(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, activity.getText(R.string.profile_theme_system)),
        SelectOptionDialog.Option(AppCompatDelegate.MODE_NIGHT_NO, activity.getText(R.string.profile_theme_light)),
        SelectOptionDialog.Option(AppCompatDelegate.MODE_NIGHT_YES, activity.getText(R.string.profile_theme_dark)),
    )

    private val row = TextView(activity).apply {
        setPadding(48, 48, 48, 48)
        setOnClickListener {
            dialog.show(R.string.profile_theme_choice_title, options, AppCompatDelegate.getDefaultNightMode()) {
                // setDefaultNightMode applies the mode to the whole app and may recreate
                // activities that are running.
                AppCompatDelegate.setDefaultNightMode(it)
                bind()
            }
        }
    }

    override fun getView(): View = row

    override fun onBrickAttach() {
        super.onBrickAttach()
        bind()
    }

    private fun bind() {
        // A mode not in the list, such as the unspecified mode that AppCompat starts with, shows
        // as the system option.
        val current = options.firstOrNull { it.value == AppCompatDelegate.getDefaultNightMode() } ?: options.first()
        row.text = activity.getString(R.string.profile_theme_row, current.text)
    }
}
