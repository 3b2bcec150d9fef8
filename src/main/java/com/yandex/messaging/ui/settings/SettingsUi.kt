/*
 * Lays out the settings screen as a vertical stack with the shared toolbar above an inflated
 * settings layout. Construction inflates that layout and wraps each placeholder container in a
 * brick slot for other code to fill. It also titles the toolbar and sends its navigation click to
 * the router's back. The settings flags in the messenger configuration decide whether the about,
 * exit and debug panel entries appear, and a visible about or debug entry opens its screen tagged
 * with the settings metrics key.
 */
package com.yandex.messaging.ui.settings

import about.OpenAboutAction
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.bricks.BrickSlot2
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.include
import com.yandex.dsl.views.layouts.verticalLayout
import com.yandex.dsl.views.onClick
import com.yandex.dsl.views.xmlLayout
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import debugpanel.OpenDebugPanelAction
import ru.yandex.mobile.gasstations.R
import viewdsl.LayoutScope
import ru.elranor.utils.extensions.showIf
import screen.ScreenUi

class SettingsUi(
    activity: Activity,
    private val toolbarUi: ToolbarWithTitleUi,
    configuration: MessengerConfiguration,
    private val router: Router
) : LayoutUi(activity), ScreenUi {

    /**
     * Inflated once in init. layout() places this same view below the toolbar, so the slots and
     * buttons found in it are the ones the user sees.
     */
    private val container: ViewGroup

    val userInfoSlot: BrickSlot2
    val userPhoneSlot: BrickSlot2
    val diskInfoSlot: BrickSlot2
    val organizationsSlot: BrickSlot2
    val notificationsSwitchSlot: BrickSlot2
    val privacySlot: BrickSlot2
    val addressBookSlot: BrickSlot2
    val zeroScreenSwitchSlot: BrickSlot2
    val themeSlot: BrickSlot2
    val feedbackButtonSlot: BrickSlot2
    val exitButton: TextView

    init {
        container = xmlLayout(R.layout.msg_b_settings)
        userInfoSlot = BrickSlot2(container.findViewById(R.id.profile_main_user_info_container))
        userPhoneSlot = BrickSlot2(container.findViewById(R.id.profile_main_user_phone_container))
        diskInfoSlot = BrickSlot2(container.findViewById(R.id.disk_info_container))
        organizationsSlot = BrickSlot2(container.findViewById(R.id.profile_organizations_container))
        notificationsSwitchSlot = BrickSlot2(container.findViewById(R.id.profile_notifications_switch_container))
        privacySlot = BrickSlot2(container.findViewById(R.id.profile_privacy_container))
        addressBookSlot = BrickSlot2(container.findViewById(R.id.profile_address_book_container))
        zeroScreenSwitchSlot = BrickSlot2(container.findViewById(R.id.profile_zero_screen_switch_container))
        themeSlot = BrickSlot2(container.findViewById(R.id.profile_theme_container))
        feedbackButtonSlot = BrickSlot2(container.findViewById(R.id.feedback_button_container))
        // Only looked up here and given no click handler; its visibility follows the exit flag
        // below, and the public property is how outside code reaches it.
        exitButton = container.findViewById(R.id.messaging_profile_exit_button)

        this.toolbarUi.titleView.text = activity.resources.getString(R.string.messaging_profile_settings_title)
        this.toolbarUi.toolbar.setNavigationOnClickListener { router.back() }

        configuration.settingsConfiguration.run {
            // When aboutButtonEnabled is false, the entry is set to GONE so it takes no space.
            // When it is true, the entry keeps its layout visibility and a click opens the about
            // screen.
            container.findViewById<TextView>(R.id.messaging_profile_about_button).apply {
                if (aboutButtonEnabled) {
                    onClick {
                        router.openAbout(OpenAboutAction(MetricaEvent.SettingsMetricaKeys.SETTINGS))
                    }
                } else {
                    visibility = View.GONE
                }
            }
            exitButton.showIf(exitButtonEnabled)
            // Follows the same pattern as the about entry, but is gated by debugViewEnabled and
            // opens the debug panel.
            container.findViewById<TextView>(R.id.messaging_profile_debug_panel_button).apply {
                if (debugViewEnabled) {
                    onClick {
                        router.openDebugPanel(OpenDebugPanelAction(MetricaEvent.SettingsMetricaKeys.SETTINGS))
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds the screen root by adding the toolbar first and then the container inflated in init.
     */
    override fun LayoutScope.layout(): View {
        return verticalLayout {
            include(toolbarUi)
            // Adds the container inflated in init to the vertical layout. Its layout params make
            // it match the parent in both width and height.
            container {
                lparams(width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }
}
