/*
 * Builds the settings screen's SettingsBrick, with every sub-brick it shows, from the SDK
 * component, the profile, the activity component and the permission manager. All the wiring sits
 * inside one Provider, so nothing is built until get() is called, and each call builds the whole
 * tree anew. Within one call a few objects are made once and shared: the configuration, the
 * environment, the authorization observable, and the activity and router. The toolbar is made
 * before SettingsUi, which takes it.
 */
package injection

import auth.AuthActivityStarter
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.domain.personal.GetPersonalOrganizationsUseCase
import com.yandex.messaging.domain.yadisk.GetDiskInfoUseCase
import com.yandex.messaging.internal.GetPersonalInfoUseCase
import com.yandex.messaging.internal.auth.AuthorizationObservable
import com.yandex.messaging.internal.avatar.AvatarCreator
import com.yandex.messaging.profile.LogoutController
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.settings.ContactsSyncStatusBrick
import com.yandex.messaging.ui.settings.FeedbackBrickUi
import com.yandex.messaging.ui.settings.PersonalNameBrick
import com.yandex.messaging.ui.settings.PersonalOrganizationsAdapter
import com.yandex.messaging.ui.settings.PersonalOrganizationsBrick
import com.yandex.messaging.ui.settings.PersonalPhoneBrick
import com.yandex.messaging.ui.settings.SelectOptionDialog
import com.yandex.messaging.ui.settings.SettingsBrick
import com.yandex.messaging.ui.settings.SettingsUi
import com.yandex.messaging.ui.settings.ThemeSettingsBrick
import com.yandex.messaging.ui.settings.ZeroScreenSettingsBrick
import com.yandex.messaging.ui.settings.privacy.PrivacyController
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import com.yandex.messaging.ui.yadisk.DiskInfoBrick
import com.yandex.messaging.ui.yadisk.DiskInfoUi
import di.ActivityComponentImpl
import experiments.ExperimentConfig
import formatting.YaDiskSizeFormatter
import javax.inject.Provider
import messenger.SdkComponent
import organizations.GetCurrentOrganizationUseCase
import privacy.PrivacySettingsBrick
import profile.OpenProfileAction
import settingsbricks.FeedbackBrick
import settingsbricks.NotificationsSettingsBrick

/** The settings screen's component: a new brick, with its own views, on each get. */
class SettingsComponentImpl(
    sdkComponent: SdkComponent,
    profile: Profile,
    activityComponent: ActivityComponentImpl,
    arguments: OpenProfileAction?,
    permissionManager: PermissionManager,
) {
    /**
     * Because the block runs again on each get(), two calls give two bricks that share no views or
     * sub-bricks; whoever needs one screen must keep the result.
     */
    val settingsBrickProvider = Provider {
        // Read inside the block, so the activity and router are the component's current ones at
        // the time of get(), not at construction.
        val activity = activityComponent.activity
        val router = activityComponent.router
        // The profile's messenger, with its experiments as the server sets them: none here.
        val environment = profile.environmentHolder.messengerEnvironment
        // An object with no overrides, so every member keeps the default that the ExperimentConfig
        // interface gives it.
        val experimentConfig = object : ExperimentConfig {}
        // One instance, handed to SettingsUi and twice to SettingsBrick, so all three places see
        // the same configuration.
        val configuration = MessengerConfiguration()
        // Shared by ZeroScreenSettingsBrick and SettingsBrick, which both get this one instance.
        val authorizationObservable = AuthorizationObservable(profile)
        val accountSource = sdkComponent.configuration().accountProvider
        // The back button is handed over as a lambda that builds a BaseBackButtonBrick on the same
        // activity and router.
        val toolbarUi = ToolbarWithTitleUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, router) }
        // The arguments are positional and must keep SettingsBrick's constructor order; the
        // permission manager is the one the component was built with.
        SettingsBrick(
            SettingsUi(activity, toolbarUi, configuration, router),
            sdkComponent.analytics(),
            router,
            AuthActivityStarter(activity),
            configuration,
            environment,
            permissionManager,
            PersonalNameBrick(activity, profile),
            PersonalPhoneBrick(activity),
            PersonalOrganizationsBrick(
                activity,
                GetPersonalOrganizationsUseCase(GetPersonalInfoUseCase()),
                GetCurrentOrganizationUseCase(),
                PersonalOrganizationsAdapter(),
                profile.actions(),
                AvatarCreator(),
            ),
            NotificationsSettingsBrick(activity, profile.preferenceStore),
            PrivacySettingsBrick(activity, profile.actions(), PrivacyController(profile)),
            ContactsSyncStatusBrick(activity),
            ThemeSettingsBrick(activity, SelectOptionDialog(activity)),
            ZeroScreenSettingsBrick(activity, environment, authorizationObservable, profile.preferenceStore.preferences),
            FeedbackBrick(FeedbackBrickUi(activity, router, environment)),
            DiskInfoBrick(DiskInfoUi(activity, router, YaDiskSizeFormatter(activity)), GetDiskInfoUseCase(profile.userComponentHolder)),
            configuration,
            LogoutController(profile, activity),
            accountSource,
            experimentConfig,
            authorizationObservable,
        )
    }
}
