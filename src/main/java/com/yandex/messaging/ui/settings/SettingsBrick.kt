/*
 * Builds the settings screen by attaching child bricks to the slots of SettingsUi. Each optional
 * slot is made visible and attached only when its environment, configuration, experiment or
 * authorization checks pass at attach time. The brick also implements the listener callbacks of
 * the name, contacts sync and privacy bricks, turning them into router navigation, authorization
 * and the contacts permission request. The permission flow shares request code 55071:
 * onBrickAttach registers the result listener, requestContactsPermission sends the request and
 * onBrickDetach unregisters it, so results are handled only while attached.
 */
package com.yandex.messaging.ui.settings

import android.net.Uri
import android.view.View
import auth.AuthActivityStarter
import brick.BrickBase
import com.yandex.alicekit.core.permissions.Permission
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.dsl.views.onClick
import com.yandex.messaging.Analytics
import com.yandex.messaging.EnvironmentChecks
import com.yandex.messaging.MessengerAccountSource
import com.yandex.messaging.MessengerEnvironment
import com.yandex.messaging.SettingsEnvironmentVisitor
import com.yandex.messaging.internal.SavedMessages
import com.yandex.messaging.internal.auth.AuthorizationObservable
import com.yandex.messaging.metrica.MetricaSource
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.profile.LogoutController
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.timeline.TimelineParams
import com.yandex.messaging.ui.yadisk.DiskInfoBrick
import config.ExperimentConfig
import utils.CallPermissionUtils
import com.yandex.alicekit.core.permissions.PermissionRequestBuilder
import privacy.PrivacySettingsBrick
import reporting.PermissionResultReporter
import blockedusers.NavigationEvent
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi
import sdkconfig.isMessengerEnabled
import settingsbricks.FeedbackBrick
import settingsbricks.NotificationsSettingsBrick

/**
 * configuration and messagingConfiguration have the same type but gate different slots: the first
 * gates the zero-screen and theme slots, the second gates contacts sync.
 */
class SettingsBrick(
    private val ui: SettingsUi,
    private val analytics: Analytics,
    private val router: Router,
    private val authActivityStarter: AuthActivityStarter,
    private val configuration: MessengerConfiguration,
    private val environment: MessengerEnvironment,
    private val permissionManager: PermissionManager,
    private val personalNameBrick: PersonalNameBrick,
    private val personalPhoneBrick: PersonalPhoneBrick,
    private val personalOrganizationsBrick: PersonalOrganizationsBrick,
    private val notificationsSettingsBrick: NotificationsSettingsBrick,
    private val privacySettingsBrick: PrivacySettingsBrick,
    private val contactsSyncStatusBrick: ContactsSyncStatusBrick,
    private val themeSettingsBrick: ThemeSettingsBrick,
    private val zeroScreenSettingsBrick: ZeroScreenSettingsBrick,
    private val feedbackBrick: FeedbackBrick,
    private val diskInfoBrick: DiskInfoBrick,
    private val messagingConfiguration: MessengerConfiguration,
    private val logoutController: LogoutController,
    private val messengerAccountSource: MessengerAccountSource?,
    private val experimentConfig: ExperimentConfig,
    private val authorizationObservable: AuthorizationObservable
) : BrickBase(), PersonalNameBrick.Listener, ContactsSyncStatusBrick.Listener, PrivacySettingsBrick.Listener {
    /**
     * Built once for the class and reused by every requestContactsPermission call.
     */
    companion object {
        // 55071 is the request code used for the contacts permission request and its listener
        private val PERMISSION_REQUEST = PermissionRequestBuilder().apply {
            requestCode = 55071
            addPermission(Permission.READ_CONTACTS)
            explainMessageRes = R.string.sync_contacts_permission_explain_message
        }.build();
    }

    override fun onBrickAttach() {
        super.onBrickAttach()
        personalNameBrick.listener = this
        ui.userInfoSlot.attachBrick(personalNameBrick)

        // The account source is optional; when present it is cleared before the logout controller
        // runs.
        ui.exitButton.onClick {
            messengerAccountSource?.clearAccount(null)
            logoutController.logout()
        }

        // The phone slot stays hidden unless the environment allows changing the phone, and a tap
        // on the phone opens the change-phone screen.
        if (environment.canChangePhone()) {
            ui.userPhoneSlot.view.visibility = View.VISIBLE
            personalPhoneBrick.onPhoneClick = { router.openChangePhone() }
            ui.userPhoneSlot.attachBrick(personalPhoneBrick)
        }

        // The organizations slot and the zero-screen slot are exclusive on this flag: when it is
        // true, organizations are shown and the zero-screen switch is never attached.
        if (CallPermissionUtils.isOrganizationsEnabled(experimentConfig)) {
            ui.organizationsSlot.view.visibility = View.VISIBLE
            ui.organizationsSlot.attachBrick(personalOrganizationsBrick)
        }
        // Notifications and feedback are attached unconditionally, unlike the other slots.
        ui.notificationsSwitchSlot.attachBrick(notificationsSettingsBrick)

        // A fresh SettingsEnvironmentVisitor is used for each check; the same check also gates the
        // zero-screen slot below.
        if (environment.handle(SettingsEnvironmentVisitor())) {
            privacySettingsBrick.listener = this
            ui.privacySlot.view.visibility = View.VISIBLE
            ui.privacySlot.attachBrick(privacySettingsBrick)
        }

        // All four conditions must hold, and the listener is set only here, so contacts callbacks
        // exist only when the slot is shown.
        if (CallPermissionUtils.hasContactsPermission(experimentConfig)
            && environment.canSyncContacts()
            && environment.isModerated()
            && messagingConfiguration.isMessengerEnabled()) {
            contactsSyncStatusBrick.listener = this
            ui.addressBookSlot.view.visibility = View.VISIBLE
            ui.addressBookSlot.attachBrick(contactsSyncStatusBrick)
        }

        if (environment.handle(SettingsEnvironmentVisitor())
            && configuration.isMessengerEnabled()
            && !CallPermissionUtils.isOrganizationsEnabled(experimentConfig)
        ) {
            ui.zeroScreenSwitchSlot.view.visibility = View.VISIBLE
            ui.zeroScreenSwitchSlot.attachBrick(zeroScreenSettingsBrick)
        }
        if (configuration.themeConfig.enabled) {
            ui.themeSlot.view.visibility = View.VISIBLE
            ui.themeSlot.attachBrick(themeSettingsBrick)
        }

        // Disk info needs the experiment flag, a failed EnvironmentChecks.check and an authorized
        // user, all read once at attach, so a later login does not show it until the next attach.
        if (CallPermissionUtils.isDiskInfoEnabled(experimentConfig)
            && !EnvironmentChecks.check(environment)
            && authorizationObservable.isAuthorized()) {
            ui.diskInfoSlot.view.visibility = View.VISIBLE
            ui.diskInfoSlot.attachBrick(diskInfoBrick)
        }

        ui.feedbackButtonSlot.attachBrick(feedbackBrick)
        // Each permission result is first reported to analytics, then passed to
        // showBlockedPermissionMessage for READ_CONTACTS with the blocked-contacts text.
        permissionManager.registerListener(55071) { result ->
            PermissionResultReporter.report(analytics, result)
            permissionManager.showBlockedPermissionMessage(result,
                                                           Permission.READ_CONTACTS,
                                                           R.string.read_contacts_permission_blocked_message)
        }
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        // Releases the listener registered in onBrickAttach under the same code, so an attach and
        // detach cycle leaves no listener behind.
        permissionManager.unregister(55071)
    }

    override fun getScreenUi(): ScreenUi = ui

    override fun openTrackedScreen() {
        router.navigate(NavigationEvent(MetricaSource.Settings))
    }

    override fun openSavedMessages() {
        // Saved messages open as an ordinary chat through its fixed chat id, tagged with the
        // Settings source.
        router.openChat(
            TimelineParams(MetricaSource.Settings, SavedMessages.SAVED_MESSAGES_CHAT_ID)
        )
    }

    override fun openPassportUri(passportUri: Uri) {
        router.openUri(passportUri.toString())
    }

    override fun openAuthorization() {
        authActivityStarter.authorizeNullable(2571,
                                              "android_messenger_profile_page")
    }

    override fun requestContactsPermission() {
        // The event is logged before each request, so repeated taps are each counted.
        analytics.reportEvent("contacts_permission_request", "requests_count", null)
        permissionManager.request(PERMISSION_REQUEST)
    }
}
