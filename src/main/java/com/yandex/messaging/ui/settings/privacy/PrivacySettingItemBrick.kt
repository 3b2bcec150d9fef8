/*
 * Shows one privacy setting as a row with its title and current choice, and lets the user pick
 * another choice from a dialog. bind fills the row and arms its click listener. A choice writes
 * the new type into the bound data, posts an update task on the logic handler and shows the
 * progress bar until the next bind.
 */
package com.yandex.messaging.ui.settings.privacy

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.yandex.alicekit.core.views.FixedProgressBar
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.entities.PrivacyBucket
import com.yandex.messaging.ui.settings.SelectOptionDialog
import ru.yandex.mobile.gasstations.R
import com.yandex.messaging.internal.actions.UpdatePrivacyTask

class PrivacySettingItemBrick(
    activity: Activity,
    private val actions: Actions,
    private val selectSettingsDialog: SelectOptionDialog,
    @StringRes titleRes: Int,
    hideContacts: Boolean
) : Brick() {
    private val rootView: View = inflate<View>(activity, R.layout.msg_b_select_settings)
    private val progressBar: FixedProgressBar = rootView.findViewById(R.id.progress)
    private val titleView: TextView = rootView.findViewById(R.id.title)
    private val valueView: TextView = rootView.findViewById(R.id.text)
    /**
     * Option values are the type codes that bind turns into text: 0 everybody, 1 contacts, 2
     * nobody. With hideContacts true, the list holds only 0 and 2.
     */
    private val options: ArrayList<SelectOptionDialog.Option<Int>>
    /**
     * Set by bind. The click listener that leads to showSelectDialog is installed only in bind, so
     * the dialog never reads this before it is set.
     */
    private lateinit var currentData: PrivacyBucket.PrivacyData

    init {
        options = arrayListOf(SelectOptionDialog.Option(0, activity.getText(R.string.profile_privacy_choice_everybody)))
        if (!hideContacts) {
            options.add(SelectOptionDialog.Option(1, activity.getText(R.string.profile_privacy_choice_contacts)))
        }
        options.add(SelectOptionDialog.Option(2, activity.getText(R.string.profile_privacy_choice_nobody)))
        titleView.setText(titleRes)
    }

    override fun getView(): View = rootView

    private fun showSelectDialog() {
        val titleRes = currentData.handle(TitleHandler())
        selectSettingsDialog.show(titleRes, options, currentData.type, object : (Int) -> Unit {
            override fun invoke(type: Int) {
                // The bound object is changed in place, and that same object goes to the task. The
                // value text is not updated here, only on the next bind.
                currentData.type = type
                actions.logicHandlerLazy.get().post(UpdatePrivacyTask(actions, currentData))

                progressBar.setVisibility(View.VISIBLE)
            }
        })
    }

    fun bind(data: PrivacyBucket.PrivacyData) {
        currentData = data
        titleView.setText(data.handle(TitleHandler()))
        // Type 1 is still shown here even when the contacts option was left out of the dialog.
        val valueId = when (data.type) {
            0 -> R.string.profile_privacy_choice_everybody
            1 -> R.string.profile_privacy_choice_contacts
            2 -> R.string.profile_privacy_choice_nobody
            else -> throw IllegalArgumentException("Unknown type of privacy settings")
        }
        valueView.setText(valueId)
        progressBar.setVisibility(View.GONE)
        rootView.setOnClickListener { showSelectDialog() }
    }
}
