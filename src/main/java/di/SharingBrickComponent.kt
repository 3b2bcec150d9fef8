/*
 * Builds the sharing screen anew on each get of its provider: a content brick that searches and
 * lists the chats and people to share to, under a toolbar with a back button, both held by a
 * private brick that shows the content in the UI's slot when it attaches. The builder holds what
 * the component's constructor needs, and its application and user components are read through the
 * activity component each time they are asked for. Per get, one cache storage, one user info use
 * case and one empty experiment config back the content brick and its adapter.
 */
package di

import android.os.Bundle
import androidx.fragment.app.Fragment
import args.SharingArguments
import brick.BrickBase
import chatinfo.ChatInfoUseCase
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.domain.GetSharingItemsUseCase
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.auth.RegistrationController
import com.yandex.messaging.internal.backendconfig.BackendConfigBridge
import com.yandex.messaging.internal.search.GlobalSearchObservable
import com.yandex.messaging.internal.search.GlobalSearchUseCase
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.sharing.SharingAdapter
import com.yandex.messaging.ui.sharing.SharingContentBrick
import com.yandex.messaging.ui.sharing.SharingReporter
import com.yandex.messaging.ui.sharing.SharingToolbarUi
import com.yandex.messaging.ui.sharing.SharingUi
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import displaychat.AvatarLoader
import experiments.ExperimentConfig
import javax.inject.Provider
import messenger.SdkComponent
import organizations.GetCurrentOrganizationUseCase
import permissions.ContactsPermissionResolver
import screen.ScreenUi
import searchviewholders.ViewHolderFactory

/** The sharing screen's builder: the screen, its arguments and its permission manager are set before the component is made. */
class SharingBrickBuilder(val activityComponent: ActivityComponentImpl) {
    /**
     * The three lateinit properties have to be set before they are read; reading one that is unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var fragment: Fragment
    lateinit var arguments: SharingArguments
    lateinit var permissionManager: PermissionManager
    /**
     * Read through to the activity component on each access, never stored here.
     */
    val applicationComponent: SdkComponent get() = activityComponent.rootComponent
    val userComponent: Profile get() = activityComponent.profileComponent
}

/** The sharing screen's component: a new brick, its toolbar over the chats and people to share to, on each get. */
class SharingBrickComponent(
    applicationComponent: SdkComponent,
    userComponent: Profile,
    activityComponent: ActivityComponentImpl,
    arguments: SharingArguments,
    permissionManager: PermissionManager,
) {
    /**
     * Runs on every get(), so each call returns a new screen with its own content brick, adapter
     * and reporter.
     */
    val brickProvider = Provider<BrickBase> {
        val activity = activityComponent.activity
        val router = activityComponent.router
        val analytics = applicationComponent.analytics()
        // An empty object, so only the interface's defaults apply; this same instance goes to the
        // adapter and the content brick.
        val experimentConfig = object : ExperimentConfig {}
        val cacheStorage = userComponent.cacheStorage()
        // One user info use case, shared by the view holder factory and the spannable message
        // observable it builds.
        val userInfo = GetUserInfoUseCase(cacheStorage)
        val viewHolderFactory = ViewHolderFactory(AvatarLoader(activity, ChatInfoUseCase(userComponent)), userInfo, SpannableMessageObservable(userInfo))
        // The content UI is named in full because its simple name SharingUi is the same as that of
        // the imported class that the screen brick uses below.
        val content = SharingContentBrick(
            activity,
            com.yandex.messaging.internal.search.SharingUi(activity),
            router,
            arguments,
            analytics,
            RegistrationController(),
            GlobalSearchUseCase(GlobalSearchObservable(userComponent.userComponentHolder)),
            ContactsPermissionResolver(permissionManager),
            SharingReporter(arguments, analytics, cacheStorage),
            BackendConfigBridge(),
            cacheStorage,
            SharingAdapter(viewHolderFactory, experimentConfig),
            experimentConfig,
            GetSharingItemsUseCase(cacheStorage, userComponent.dispatchers(), GetCurrentOrganizationUseCase()),
            MessengerConfiguration(),
        )
        // The back button brick is made from the same activity and router that the content brick
        // uses.
        val toolbarUi = SharingToolbarUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, router) }
        // As the lambda's last expression, this brick is what each get() returns.
        SharingBrick(SharingUi(activity, toolbarUi), content)
    }

    /** The screen: the toolbar, and under it the content brick in the UI's slot. */
    private class SharingBrick(private val ui: SharingUi, private val content: SharingContentBrick) : BrickBase() {
        /**
         * Made once per brick, so every getScreenUi() call returns the same object, whose root is
         * the UI's root.
         */
        private val screenUi = object : ScreenUi {
            override val root = ui.root
        }

        override fun getScreenUi() = screenUi

        /**
         * The content is put in the UI's slot only when the brick attaches.
         */
        override fun onBrickAttach(savedState: Bundle?) = ui.brick.show(content)
    }
}
