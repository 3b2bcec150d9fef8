/*
 * Shows a titled dialog listing organizations from the adapter. A click passes the organization's
 * id to organizationListener, if one is set, then dismisses the dialog.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import dialogs.BaseDialog
import ru.yandex.mobile.gasstations.R

class ChooseOrganizationDialog(
    activity: Activity,
    adapter: PersonalOrganizationsAdapter,
) : BaseDialog(
    activity = activity,
    titleText = activity.resources.getString(R.string.choose_organization_dialog_title),
    adapter = adapter,
) {

    /**
     * While null, a click only dismisses.
     */
    var organizationListener: ((orgId: Long) -> Unit)? = null

    init {
        adapter.onOrganizationClick = { organization ->
            organizationListener?.invoke(organization.id)
            dialog.dismiss()
        }
    }
}
