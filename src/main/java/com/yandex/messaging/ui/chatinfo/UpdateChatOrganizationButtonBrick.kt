/*
 * Adds a chat-info button that lets the user pick a new organization for the chat and then applies
 * it. On attach, the button is hidden, given a tinted icon and a click handler, and its visibility
 * is then bound to a flow that says whether the update is available. A tap opens an organization
 * picker. The chosen id is sent to the update use case in a coroutine, and the result is turned
 * into a toast and, on success, a report event.
 */
package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.chat.IsOrganizationUpdateAvailableUseCase
import com.yandex.messaging.domain.chat.UpdateOrganizationResult
import com.yandex.messaging.domain.chat.UpdateOrganizationUseCase
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import fc0.ViewUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.yandex.mobile.gasstations.R
import w80.BrickBase
import x80.ScreenUi
import com.yandex.messaging.navigation.ReportEvent

internal class UpdateChatOrganizationButtonBrick(
    private val activity: Activity,
    private val ui: ChatInfoUi,
    private val isOrganizationUpdateAvailableUseCase: IsOrganizationUpdateAvailableUseCase,
    private val updateOrganizationUseCase: UpdateOrganizationUseCase,
    private val chatRequest: ChatRequest,
    private val router: Router
) : BrickBase() {

    override fun getScreenUi(): ScreenUi = ui

    override fun onBrickAttach() {
        super.onBrickAttach()

        // Hidden until the availability flow emits true, so the button never appears before
        // availability is known.
        brickView.visibility = View.GONE
        brickView.findViewById<TextView>(R.id.chat_update_organization).apply {
            IconStyler.setTintedIcon(
                this,
                R.drawable.msg_ic_update_chat_organization,
                R.attr.messagingSettingsIconsColor
            )
        }
        // This is registered on every attach, and the handler always reads the current chatRequest
        // and ui.
        ViewBindings.onClick(brickView) {
            ui.organizationUpdates.selectOrganization { newOrganizationId ->
                brickScope.launch {
                    // The result type picks the toast. Success gives a short confirmation plus a
                    // report, UserError names the blocking users, and any other result gets a
                    // generic backend error.
                    when (val result = updateOrganizationUseCase.execute(
                        UpdateOrganizationUseCase.Params(chatRequest, newOrganizationId)
                    )
                    ) {
                        is UpdateOrganizationResult.Success -> {
                            Toast.makeText(
                                activity,
                                R.string.chat_organization_updated,
                                Toast.LENGTH_SHORT
                            ).show()
                            // The report is sent only on Success, after the confirmation toast is
                            // shown.
                            router.report(ReportEvent(MetricaEvent.Source.OrganizationUpdated))
                        }
                        is UpdateOrganizationResult.UserError -> {
                            // For example, users with display names "A" and "B" give "A, B", which
                            // is inserted into the forbidden-update message.
                            val usersDisplayNames = result.users.joinToString(
                                separator = ", ",
                                transform = { it.displayName }
                            )
                            Toast.makeText(
                                activity,
                                activity.resources.getString(
                                    R.string.chat_organization_update_forbidden,
                                    usersDisplayNames
                                ),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        else -> {
                            Toast.makeText(
                                activity,
                                R.string.backend_error,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        }

        // Every emission updates visibility, so the button can appear and disappear while
        // attached.
        isOrganizationUpdateAvailableUseCase.execute(chatRequest).onEach { isAvailable ->
            ViewUtils.setVisible(brickView, isAvailable, false)
        }.launchIn(brickScope)
    }

}
