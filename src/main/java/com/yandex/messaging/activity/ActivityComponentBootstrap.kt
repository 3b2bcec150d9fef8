/*
 * Routes an incoming activity intent to a messenger screen or action. handleIntent first looks for
 * a return intent that carries saved screens with their argument bundles. If it finds one, it
 * rebuilds that stack, navigates through the return-intent consumer's navigator, reports a startup
 * event and stops. Otherwise it parses the intent into a link and chooses, in this order of
 * checks, onboarding, navigation while authorization is needed, performing the parsed action, or
 * an error. isNeedAuth and isAuthorized suspend until the authorization state is available, and a
 * configuration flag can skip that wait.
 */
package com.yandex.messaging.activity

import android.content.Intent
import android.os.Bundle
import com.yandex.messaging.MessagingFlags
import com.yandex.messaging.action.MessagingAction
import com.yandex.messaging.action.MessagingActionPerformer
import com.yandex.messaging.analytics.startup.StartupAnalytics
import com.yandex.messaging.analytics.startup.StartupEvent
import com.yandex.messaging.internal.auth.AuthorizationObservable
import com.yandex.messaging.links.MessagingLinkParser
import com.yandex.messaging.links.ParsedLink
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.ReturnIntentConsumer
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.navigation.lib.NavFlag
import com.yandex.messaging.navigation.lib.Screen
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserFragment
import com.yandex.messaging.ui.chatinfo.mediabrowser.ui.MediaBrowserTab
import com.yandex.messaging.ui.onboarding.MessagingOnboardingStatusProvider
import experiments.ExperimentConfig
import com.yandex.messaging.navigation.ViewCreator
import com.yandex.messaging.navigation.NavigationTarget
import com.yandex.messaging.navigation.NavigationDefaults
import com.yandex.messaging.navigation.NavigationOptions
import com.yandex.messaging.navigation.TaskExecutor
import com.yandex.messaging.navigation.RouteAction
import com.yandex.messaging.navigation.ErrorMessage
import utils.CallPermissionUtils

class ActivityComponentBootstrap(
    val navigator: TaskExecutor,
    private val router: Router,
    private val onboardingStatus: MessagingOnboardingStatusProvider,
    private val intentParser: MessagingLinkParser,
    private val performer: MessagingActionPerformer,
    private val returnIntentConsumer: ReturnIntentConsumer,
    private val messagingConfiguration: MessengerConfiguration,
    private val authorizationObservable: AuthorizationObservable,
    private val experimentConfig: ExperimentConfig
) {

    suspend fun handleIntent(intent: Intent?) {
        val extras = intent?.extras

        // A return intent carries the saved screen stack; restore it with the last screen on top.
        val handledAsReturnIntent =
            if (
                intent != null &&
                intent.action == "Messenger.ReturnIntent" &&
                extras != null &&
                extras.containsKey("Messenger.ReturnIntent.Data.Screens") &&
                extras.containsKey("Messenger.ReturnIntent.Data.Screen.Args")
            ) {
                // The extras were already checked for null above, so this error is only a guard.
                val extraBundle = intent.extras ?: error("no extras in intent")
                // Argument bundles are matched to screens by position, so this list must be at
                // least as long as the screen list, or indexing throws.
                val extraScreenArgs =
                    requireNotNull(extraBundle.getParcelableArrayList<Bundle>("Messenger.ReturnIntent.Data.Screen.Args"))
                val screens =
                    requireNotNull(extraBundle.getParcelableArrayList<Screen>("Messenger.ReturnIntent.Data.Screens"))
                        .mapIndexed { index, screen ->
                            Screen(
                                screen.key,
                                screen.className,
                                extraScreenArgs[index]
                            ).also {
                                // The key is compared with a freshly created media browser
                                // screen's key. A matching screen opens on the Links tab. If its
                                // arguments are null, nothing is written.
                                if (screen.key == ViewCreator.createScreen(MediaBrowserFragment::class, null).key) {
                                    it.arguments?.putString(
                                        "Messaging.Arguments.SourceTab",
                                        MediaBrowserTab.Links.name
                                    )
                                }
                            }
                        }
                // last() throws on an empty screen list, so a return intent must carry at least
                // one screen.
                val targetScreen = screens.last()
                // For example, three saved screens give the third as the target and the first two
                // as the back stack, restored with CLEAR_TASK.
                val backstack = screens.subList(0, screens.size - 1)
                val options = NavigationOptions()
                returnIntentConsumer.navigator.navigate(
                    targetScreen,
                    null,
                    if (backstack.isNotEmpty()) {
                        options.copy(
                            flag = NavFlag.CLEAR_TASK,
                            animation = NavigationDefaults.DEFAULT,
                            backStack = backstack
                        )
                    } else {
                        // A single saved screen has no back stack, so it is opened with default
                        // options and the current task is not cleared.
                        options
                    }
                )
                true
            } else {
                false
            }

        if (handledAsReturnIntent) {
            StartupAnalytics.report(StartupEvent.ReturnIntent)
            return
        }

        // A null intent gives a null link.
        val parsedLink = intent?.let(intentParser::parse)
        val shouldShowOnboarding =
            if (parsedLink is ParsedLink.Action) {
                !parsedLink.fromExternal
            } else {
                // A null link, from a missing intent, is not equal to Empty, so it counts as
                // needing onboarding.
                parsedLink == ParsedLink.Unknown || parsedLink != ParsedLink.Empty
            }
        // All three conditions must hold. A null onboarding status makes this false.
        val navigateToOnboarding = shouldShowOnboarding &&
                onboardingStatus.getStatus()?.isRequired() == true &&
                experimentConfig.isEnabled(MessagingFlags.ONBOARDING)

        when {
            navigateToOnboarding -> {
                // A null link or NoAction falls back to opening the chat list after onboarding.
                val targetPlace = when (val action = parsedLink?.resolveAction()) {
                    is MessagingAction.NoAction -> null
                    else -> action
                } ?: MessagingAction.OpenChatList
                router.routeAction(RouteAction(MetricaEvent.Source.Default, targetPlace))
            }

            // Checked only when onboarding was not chosen. Before authorization, a parsed action
            // is still routed with its own source; any other link goes to the chat list.
            isNeedAuth() -> {
                if (parsedLink is ParsedLink.Action) {
                    router.navigate(
                        NavigationTarget(parsedLink.source, parsedLink.action)
                    )
                } else {
                    router.navigate(
                        NavigationTarget(
                            MetricaEvent.Source.Default,
                            MessagingAction.OpenChatList
                        )
                    )
                }
            }

            // Reached only when no authorization is needed, so the action runs directly.
            parsedLink is ParsedLink.Action -> {
                intent?.extras
                performer.perform(parsedLink.source, parsedLink.action)
            }

            else -> router.showError(ErrorMessage(MetricaEvent.Source.Default))
        }
    }

    /**
     * && binds tighter than ||. The result is true for a full passport, or for a limited passport
     * when the experiment config allows it.
     */
    suspend fun isAuthorized(): Boolean {
        val authState = authorizationObservable.awaitAuthState()
        return authState == AuthorizationObservable.AuthState.AuthorizedPassport ||
                authState == AuthorizationObservable.AuthState.LimitedPassport && CallPermissionUtils.isLimitedPassportAllowed(
            experimentConfig
        )
    }

    suspend fun isNeedAuth(): Boolean {
        // When auth is skipped, the auth state is never awaited.
        return if (messagingConfiguration.isAuthSkipped) {
            false
        } else !isAuthorized()
    }
}
