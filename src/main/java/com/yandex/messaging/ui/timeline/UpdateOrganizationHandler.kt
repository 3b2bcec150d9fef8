/*
 * Runs one organization change for the current chat and reports the outcome to the user. It calls
 * the use case with the controller's chat request and the chosen organization id, then picks a
 * toast by result type. A success also navigates, a user error lists the users involved, and any
 * other result shows a generic backend error.
 */
package com.yandex.messaging.ui.timeline

import android.widget.Toast
import com.yandex.messaging.domain.chat.UpdateOrganizationResult
import com.yandex.messaging.domain.chat.UpdateOrganizationUseCase
import com.yandex.messaging.metrica.MetricaEvent
import route.RouteArguments
import ru.yandex.mobile.gasstations.R

internal class UpdateOrganizationHandler(private val controller: TimelineFragmentViewController, private val orgId: Long) {
    suspend fun run() {
        val result = controller.updateOrganizationUseCase.execute(
            UpdateOrganizationUseCase.Params(controller.chatRequest, orgId)
        )

        when (result) {
            is UpdateOrganizationResult.Success -> {
                // Success uses a short toast; both failure branches use the long duration.
                Toast.makeText(
                    controller.activity,
                    R.string.chat_organization_updated,
                    Toast.LENGTH_SHORT
                ).show()
                controller.router.navigate(
                    RouteArguments(MetricaEvent.OrganizationUpdated)
                )
            }

            is UpdateOrganizationResult.UserError -> {
                // Joins display names with a comma and a space, e.g. users named A and B give "A,
                // B" in the forbidden message.
                val users = result.users.joinToString(separator = ", ", transform = OrganizationUserNameSelector)
                Toast.makeText(
                    controller.activity,
                    controller.activity.resources.getString(R.string.chat_organization_update_forbidden, users),
                    Toast.LENGTH_LONG
                ).show()
            }

            else -> Toast.makeText(controller.activity, R.string.backend_error,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
