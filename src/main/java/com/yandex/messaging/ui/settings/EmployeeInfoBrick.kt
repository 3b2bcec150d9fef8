/*
 * Shows contact details for the employee guid in the arguments. The root stays hidden until the
 * use case's flow emits a non-null, non-empty state. Each such emission toggles six field groups
 * and fills their texts. The phone, email, address and website texts become tappable, starting
 * dial, mail, geo or view intents. Collection is launched in brickScope().
 */
package com.yandex.messaging.ui.settings

import android.content.Intent
import android.os.Bundle
import androidx.core.net.toUri
import bricks.BrickBase
import com.yandex.messaging.MessengerEnvironment
import com.yandex.messaging.domain.personal.organization.employee.GetEmployeeInfoUseCase
import contactinfo.ContactInfoArgs
import employeeinfo.EmployeeInfoUi
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import screenui.ScreenUi
import viewutils.ViewUtils

class EmployeeInfoBrick(
    private val ui: EmployeeInfoUi,
    private val getEmployeeInfoUseCase: GetEmployeeInfoUseCase,
    private val arguments: ContactInfoArgs,
    private val messengerEnvironment: MessengerEnvironment,
) : BrickBase() {

    override fun onBrickAttach(brickState: Bundle?) {
        super.onBrickAttach(brickState)

        // Hidden up front so nothing shows before the first emission.
        ViewUtils.setVisible(ui.root, false, false)
        getEmployeeInfoUseCase.execute(arguments.employeeGuid).onEach { uiState ->
            val isVisible = uiState != null && !uiState.isEmpty
            ViewUtils.setVisible(ui.root, isVisible, false)
            if (uiState == null || uiState.isEmpty) return@onEach
            // Visibility tests isNullOrBlank, but the text is set for any non-null value, so a
            // blank name keeps its group hidden yet still overwrites the text.
            ViewUtils.setVisible(ui.group1, !uiState.name.isNullOrBlank(), false)
            uiState.name?.let { ui.text1.text = it }

            ViewUtils.setVisible(ui.group2, !uiState.department.isNullOrBlank(), false)
            uiState.department?.let { ui.text2.text = it }

            ViewUtils.setVisible(ui.group3, !uiState.phone.isNullOrBlank(), false)
            uiState.phone?.let {
                ui.text3.text = it
                // The listener captures this emission's phone. A later emission with a phone
                // replaces it, while one without a phone leaves the old listener on the now hidden
                // view.
                ui.text3.setOnClickListener { view ->
                    view.context.startActivity(
                        Intent(Intent.ACTION_DIAL, "tel:$it".toUri())
                    )
                }
            }

            ViewUtils.setVisible(ui.group4, !uiState.email.isNullOrBlank(), false)
            uiState.email?.let {
                ui.text4.text = it
                ui.text4.setOnClickListener { view ->
                    view.context.startActivity(
                        Intent(Intent.ACTION_SENDTO, "mailto:$it".toUri())
                    )
                }
            }

            ViewUtils.setVisible(ui.group5, !uiState.address.isNullOrBlank(), false)
            uiState.address?.let {
                ui.text5.text = it
                // The address goes after geo: verbatim, so "Main St 1" becomes "geo:Main St 1".
                ui.text5.setOnClickListener { view ->
                    view.context.startActivity(
                        Intent(Intent.ACTION_VIEW, "geo:$it".toUri())
                    )
                }
            }

            ViewUtils.setVisible(ui.group6, !uiState.website.isNullOrBlank(), false)
            uiState.website?.let {
                ui.text6.text = it
                // Unlike the other fields, no scheme is prefixed here, and the stored string is
                // parsed as the whole URI.
                ui.text6.setOnClickListener { view ->
                    view.context.startActivity(
                        Intent(Intent.ACTION_VIEW, it.toUri())
                    )
                }
            }
        }.launchIn(brickScope())
    }

    override fun getUi(): ScreenUi = ui
}
