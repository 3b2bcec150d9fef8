/*
 * Assembles the global search screen by hand: the builder carries the fragment and its component,
 * and the component's provider builds every collaborator of GlobalSearchBrick anew on each get.
 * One RecentsStorage, kept in private shared preferences, backs adding, clearing and listing
 * recent results, so all three act on the same store. One ViewHolderFactory and one
 * MenuPresenterFactory serve both the recents list and the results list, and one Analytics
 * instance feeds both the brick and its ViewShownLogger.
 */
package messagingdi

import android.content.Context
import androidx.fragment.app.Fragment
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.domain.GetUserSuggestUseCase
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.auth.RegistrationController
import com.yandex.messaging.internal.search.GlobalSearchObservable
import com.yandex.messaging.internal.search.RecentsStorage
import com.yandex.messaging.internal.search.domain.AddGlobalSearchItemToRecents
import com.yandex.messaging.internal.search.domain.ClearRecentGlobalSearchItems
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.globalsearch.GlobalSearchBrick
import com.yandex.messaging.ui.globalsearch.recycler.GlobalSearchRecentsAdapter
import di.ActivityComponentImpl
import displaychat.AvatarLoader
import experiments.ExperimentConfig
import globalsearchdi.FragmentComponent
import globalsearchdi.MenuPresenterFactory
import invite.InviteHelper
import javax.inject.Provider
import logging.ViewShownLogger
import messenger.SdkComponent
import organizations.GetCurrentOrganizationUseCase
import recentsearch.RecentResultsUseCase
import searchadapter.GlobalSearchMultiAdapter
import searchui.GlobalSearchUi
import searchviewholders.ViewHolderFactory
import threads.ThreadsFeatureConfig
import typeface.TypefaceProvider

/** The global search screen's builder: the screen and its arguments are set before the component is made. */
class GlobalSearchBrickComponentBuilder(val activityComponent: ActivityComponentImpl) {
    /**
     * Both lateinit fields must be assigned before they are read; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: Fragment
    lateinit var fragmentComponent: FragmentComponent
    /**
     * Computed on each read from activityComponent, not stored.
     */
    val rootComponent: SdkComponent get() = activityComponent.rootComponent
    val parentComponent: Profile get() = activityComponent.profileComponent
}

/** The global search screen's component: a new brick, with its own views and lists, on each get. */
class GlobalSearchBrickComponent(rootComponent: SdkComponent, parentComponent: Profile, activityComponent: ActivityComponentImpl) {
    val brickProvider = Provider {
        val activity = activityComponent.activity
        val router = activityComponent.router
        val analytics = rootComponent.analytics()
        // An object with no overrides takes every default of ExperimentConfig; the same instance
        // goes to the brick and to ThreadsFeatureConfig.
        val experimentConfig = object : ExperimentConfig {}
        val organizations = GetCurrentOrganizationUseCase()
        // Opened with MODE_PRIVATE under RECENTS_PREFERENCES, so the recents stay in a preferences
        // file that only this app reads.
        val recents = RecentsStorage(activity.getSharedPreferences(RECENTS_PREFERENCES, Context.MODE_PRIVATE))
        val dispatchers = parentComponent.dispatchers()
        val userInfo = GetUserInfoUseCase(parentComponent.cacheStorage())
        // The same GetUserInfoUseCase feeds the view holders directly and through
        // SpannableMessageObservable.
        val viewHolderFactory = ViewHolderFactory(AvatarLoader(activity, ChatInfoUseCase(parentComponent)), userInfo, SpannableMessageObservable(userInfo))
        val menus = MenuPresenterFactory(router)
        val inviteHelper = InviteHelper(activity)
        val addToRecents = AddGlobalSearchItemToRecents(recents, organizations, dispatchers)
        // addToRecents is handed to this adapter and to the multi adapter, so both lists share one
        // instance.
        val recentsAdapter = GlobalSearchRecentsAdapter(
            activity, viewHolderFactory, menus, router, inviteHelper,
            addToRecents,
            ClearRecentGlobalSearchItems(recents, dispatchers, organizations),
        )
        GlobalSearchBrick(
            GlobalSearchUi(activity),
            activity,
            router,
            RegistrationController(),
            GlobalSearchObservable(parentComponent.userComponentHolder),
            GlobalSearchMultiAdapter.create(activity, viewHolderFactory, menus, router, inviteHelper, recentsAdapter, addToRecents),
            TypefaceProvider(),
            analytics,
            GetUserSuggestUseCase(),
            RecentResultsUseCase(recents, organizations),
            MessengerConfiguration(),
            experimentConfig,
            ThreadsFeatureConfig(experimentConfig),
            ViewShownLogger(analytics),
        )
    }

    private companion object {
        /**
         * Renaming it opens another preferences file, and recents saved under the old name are no
         * longer read.
         */
        const val RECENTS_PREFERENCES = "messenger_global_search"
    }
}
