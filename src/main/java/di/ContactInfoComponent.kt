/*
 * Builds the contact info screen once, when the component is made: a toolbar with a back button,
 * the fragment UI and a controller for the user that the arguments name, all held in one
 * ContactInfoFragmentBrick. The Builder gathers the arguments and hands them to the constructor.
 */
package di

import androidx.fragment.app.Fragment
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.UserBlocker
import com.yandex.messaging.ui.chatinfo.ContactInfoController
import com.yandex.messaging.ui.chatinfo.ContactInfoFragmentBrick
import com.yandex.messaging.ui.chatinfo.ContactInfoFragmentUi
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import contactinfo.ContactInfoArgs

/** The contact info screen's component: the user that its arguments name. */
class ContactInfoComponent(activityComponent: ActivityComponentImpl, arguments: ContactInfoArgs) {
    /**
     * Set once in init and then kept, so every read gets the same brick.
     */
    val contactInfoBrick: ContactInfoFragmentBrick

    init {
        val activity = activityComponent.activity
        val router = activityComponent.router
        val profile = activityComponent.profileComponent
        val toolbarUi = ToolbarWithTitleUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, router) }
        // The controller's use cases are built on the activity's profile, and the user info one
        // reads that profile's cache storage.
        val controller = ContactInfoController(activity, router, arguments, profile, GetUserInfoUseCase(profile.cacheStorage()), ChatInfoUseCase(profile), UserBlocker(profile))
        contactInfoBrick = ContactInfoFragmentBrick(activity, ContactInfoFragmentUi(activity, toolbarUi), controller)
    }

    /**
     * arguments() has to be called before build(); otherwise reading the lateinit property throws
     * UninitializedPropertyAccessException.
     */
    class Builder(private val activityComponent: ActivityComponentImpl) {
        private lateinit var arguments: ContactInfoArgs

        fun fragment(fragment: Fragment) = this

        fun arguments(arguments: ContactInfoArgs) = apply { this.arguments = arguments }

        fun build() = ContactInfoComponent(activityComponent, arguments)
    }
}
