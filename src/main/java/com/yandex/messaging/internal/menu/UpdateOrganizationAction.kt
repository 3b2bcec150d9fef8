/*
 * Menu action that lets the user move the chat to another organization. It starts collecting the
 * user's membership organizations into the controller's shared adapter, opens a chooser dialog
 * backed by that adapter, and, when one is picked, runs the update use case in the dependencies
 * scope. Each result type maps to a toast: success, a user error listing display names, or a
 * generic backend error for any other result.
 */
package com.yandex.messaging.internal.menu

import com.yandex.messaging.domain.chat.UpdateOrganizationResult
import com.yandex.messaging.domain.chat.UpdateOrganizationUseCase
import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData
import com.yandex.messaging.ui.settings.ChooseOrganizationDialog
import com.yandex.messaging.ui.settings.PersonalOrganizationsAdapter
import com.yandex.messaging.domain.personal.membershipOrganizations
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import n8.avatarUrl
import android.widget.Toast
import ru.yandex.mobile.gasstations.R

internal class UpdateOrganizationAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {

    override fun invoke() {
        // Each emitted list replaces the adapter contents, so the dialog can open before the first
        // list arrives and fill in later.
        controller.membershipState.membershipOrganizations()
            .onEach { organizations ->
                controller.organizationsAdapter.submitList(organizations.map { organization ->
                    PersonalOrganizationsAdapter.Organization(
                        organization.id,
                        organization.name,
                        controller.avatarCreator.createAvatar(
                            organization.id.toString(),
                            avatarUrl(organization.name)
                        )
                    )
                })
            }
            .launchIn(controller.dependencies.scope)

        // The dialog shares the same adapter instance that the collection above keeps updating.
        val alertDialog = ChooseOrganizationDialog(
            controller.activity,
            controller.organizationsAdapter
        )

        // The listener is set before show, so a pick made in the dialog reaches it.
        alertDialog.organizationListener = { newOrganizationId ->
            controller.dependencies.scope.launch {
                // The use case is suspending, so it runs in a new coroutine in the dependencies
                // scope instead of inside the listener itself.
                when (val result = controller.updateOrganizationUseCase.execute(
                    UpdateOrganizationUseCase.Params(data.chatRequest, newOrganizationId)
                )) {
                    is UpdateOrganizationResult.Success -> Toast.makeText(
                        controller.activity,
                        R.string.chat_organization_updated,
                        Toast.LENGTH_SHORT
                    ).show()

                    is UpdateOrganizationResult.UserError -> Toast.makeText(
                        controller.activity,
                        controller.activity.resources.getString(
                            R.string.chat_organization_update_forbidden,
                            result.users.joinToString(separator = ", ") { it.displayName }
                        ),
                        Toast.LENGTH_SHORT
                    ).show()

                    else -> Toast.makeText(
                        controller.activity,
                        R.string.backend_error,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        alertDialog.alertDialog.show()
    }
}
