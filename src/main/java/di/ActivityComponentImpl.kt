/*
 * Builds the object graph for one messenger activity from the SDK component, a profile and the
 * activity. The activity is cast to MessengerActivityBase, ComponentActivity and FragmentActivity,
 * so it must be all three or a ClassCastException follows; the first two casts happen during
 * construction. One TaskExecutor wraps the navigator and is shared by the router, the bootstrap
 * and the return-intent consumer, and it is also the state saver. The router, bootstrap,
 * experiment config and ready logger are single instances made at construction, while the builder
 * methods make new objects on every call.
 */
package di

import activitycore.ActivityResultDelegate
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.fragment.app.FragmentActivity
import blockedusers.BlockedUsersComponent
import com.yandex.messaging.action.MessagingActionPerformer
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.activity.ActivityComponentBootstrap
import com.yandex.messaging.activity.MessengerActivityBase
import com.yandex.messaging.activity.MessengerActivityModule
import com.yandex.messaging.analytics.startup.MessengerReadyLogger
import com.yandex.messaging.internal.auth.AuthorizationObservable
import com.yandex.messaging.navigation.FragmentWrapperFactoryImpl
import com.yandex.messaging.navigation.ReturnIntentConsumer
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.sdk.SdkModule
import com.yandex.messaging.ui.onboarding.MessagingOnboardingStatusProvider
import com.yandex.messaging.ui.selectusers.RequestUserForActionComponentBuilder
import components.StarredListComponentBuilder
import experiments.ExperimentConfig
import handlers.ChatCreatedHandler
import javax.inject.Provider
import com.yandex.messaging.navigation.TaskExecutor
import injection.AboutAppComponentBuilderImpl
import injection.MediaBrowserComponentBuilder
import injection.SettingsComponentBuilderImpl
import kotlinx.coroutines.CompletableDeferred
import messenger.SdkComponent

/** The messenger activity's component for one profile: its back stack, router and start. */
class ActivityComponentImpl(val rootComponent: SdkComponent, val profileComponent: Profile, val activity: Activity) : ActivityComponent {
    /**
     * The router, the bootstrap and ReturnIntentConsumer all take this same instance, and
     * stateSaver() returns it, so navigation and saved state go through one object.
     */
    val navigator = TaskExecutor(MessengerActivityModule.provideNavigator(activity as MessengerActivityBase))

    /**
     * Made once; back presses, the action performer and chatCreatedHandler all act on this
     * instance.
     */
    override val router = Router(activity, navigator, profileComponent)

    /**
     * This and routerProvider return the same activity and router on every get, for code that
     * takes a javax.inject.Provider.
     */
    val activityProvider = Provider { activity }

    val routerProvider = Provider { router }

    /**
     * An anonymous object with no overrides, so every member keeps the interface's defaults; the
     * bootstrap and experimentConfig() share this instance.
     */
    private val experimentConfig = object : ExperimentConfig {}

    /**
     * Created eagerly with this component rather than on the first bootstrap() call, so each
     * caller gets the same instance wired to this navigator and router.
     */
    private val bootstrap = ActivityComponentBootstrap(
        navigator,
        router,
        MessagingOnboardingStatusProvider(),
        SdkModule.messagingLinkParser(profileComponent.environmentHolder),
        MessagingActionPerformer(router),
        ReturnIntentConsumer(navigator),
        MessengerConfiguration(),
        AuthorizationObservable(profileComponent),
        experimentConfig,
    )

    /**
     * Built on the SDK's analytics; readyLogger() returns this one instance.
     */
    private val readyLogger = MessengerReadyLogger(rootComponent.analytics())

    /**
     * Passing the activity as the lifecycle owner removes the callback when the activity is
     * destroyed.
     */
    init {
        // The system's back steps back through the screens, as the screens' own back buttons do.
        (activity as ComponentActivity).onBackPressedDispatcher.addCallback(activity) { router.back() }
    }

    /**
     * Each builder method here returns a new builder on every call, given this component as its
     * parent scope.
     */
    override fun aboutAppComponentBuilder(): Any = AboutAppComponentBuilderImpl(this)

    override fun chatInfoComponentBuilder(): Any = ChatInfoComponentBuilder(this)

    override fun editChatComponentBuilder(): Any = component.EditChatComponentBuilder(this)

    /**
     * Two calls give distinct wrappers holding the same scope.
     */
    override fun daggerComponent(): Any = ActivityDaggerComponent(this)

    override fun mediaBrowserComponentBuilder(): Any = MediaBrowserComponentBuilder(this)

    override fun participantsBuilder() = ParticipantsComponent.Builder(this)

    override fun requestUserForActionComponent(): Any = RequestUserForActionComponentBuilder(this)

    override fun contactInfoBuilder() = ContactInfoComponent.Builder(this)

    override fun starredListBuilder(): Any = StarredListComponentBuilder(this)

    override fun reorderPinsBuilder(): Any = messengerdi.ReorderPinsBrickBuilder(this)

    override fun blockedUsersDependencies() = BlockedUsersComponent.Builder(this)

    override fun brickComponentBuilder(): Any = messagingdi.GlobalSearchBrickComponentBuilder(this)

    override fun sharingBrickBuilder(): Any = SharingBrickBuilder(this)

    override fun settingsComponentBuilder(): Any = SettingsComponentBuilderImpl(this)

    override fun chatCreateComponentBuilder(): Any = messagingdi.ChatCreateComponentBuilderImpl(this)

    override fun chatCreateInfoComponentBuilder(): Any = messagingdi.ChatCreateInfoComponentBuilderImpl(this)

    override fun chatCreateChooserComponentBuilder(): Any = ChatCreateChooserComponentBuilder(this)

    /**
     * A new handler on every call, bound to the shared router.
     */
    override fun chatCreatedHandler() = ChatCreatedHandler(router)

    override fun experimentConfig() = experimentConfig

    /**
     * CompletableDeferred(this) is already completed, so anything awaiting it gets this component
     * without suspending.
     */
    override fun fragmentFactory() = FragmentWrapperFactoryImpl(activity, CompletableDeferred(this))

    /**
     * Casts the activity to FragmentActivity and makes a new delegate on each call.
     */
    override fun activityResultDelegate() = ActivityResultDelegate(activity as FragmentActivity)

    override fun bootstrap() = bootstrap

    override fun readyLogger() = readyLogger

    /**
     * The navigator doubles as the state saver, so saving and restoring go through the same
     * TaskExecutor that carries navigation.
     */
    override fun stateSaver() = navigator
}
