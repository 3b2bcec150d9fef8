/*
 * Builds the view model factories of the savings screens over one SavingsRepository, which joins
 * the savings API from the SDK's Retrofit with local CommonStorage. The close, name, lock, goal
 * and account screens share actionsHelper, which runs on a MainScope made here and shows its
 * messages as a long toast. The dashboard and account factories take the deeplink resolver with
 * each call rather than at construction. The dashboard marks events as read through MainScreenApi,
 * which is created only on the first such call.
 */
package com.yandex.bank.sdk.di

import android.widget.Toast
import com.yandex.bank.feature.savings.internal.data.SavingsRepository
import com.yandex.bank.feature.savings.internal.helpers.SavingsAccountActionsHelperImpl
import com.yandex.bank.feature.savings.internal.interactors.SavingsAccountCreationInteractor
import com.yandex.bank.feature.savings.internal.interactors.SavingsAccountInteractor
import com.yandex.bank.feature.savings.internal.network.SavingsApi
import com.yandex.bank.feature.savings.internal.screens.account.SavingsAccountParams
import com.yandex.bank.feature.savings.internal.screens.account.SavingsAccountViewModel
import com.yandex.bank.feature.savings.internal.screens.close.SavingsAccountCloseParams
import com.yandex.bank.feature.savings.internal.screens.close.SavingsAccountCloseViewModel
import com.yandex.bank.feature.savings.internal.screens.close.SavingsAccountCloseViewStateMapper
import com.yandex.bank.feature.savings.internal.screens.create.SavingsAccountCreateViewModel
import com.yandex.bank.feature.savings.internal.screens.goal.SavingsAccountGoalParams
import com.yandex.bank.feature.savings.internal.screens.goal.SavingsAccountGoalViewModel
import com.yandex.bank.feature.savings.internal.screens.lock.SavingsAccountLockParams
import com.yandex.bank.feature.savings.internal.screens.lock.SavingsAccountLockViewModel
import com.yandex.bank.feature.savings.internal.screens.name.SavingsAccountNameParams
import com.yandex.bank.feature.savings.internal.screens.name.SavingsAccountNameViewModel
import com.yandex.bank.core.utils.dto.toResult
import com.yandex.bank.feature.main.internal.data.network.MainScreenApi
import com.yandex.bank.feature.main.internal.data.network.dto.MarkEventRequest
import com.yandex.bank.feature.savings.internal.interactors.SavingsDashboardInteractor
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsDashboardViewModel
import deeplinks.DeeplinkResolver
import javax.inject.Provider
import kotlinx.coroutines.flow.emptyFlow
import push.PushNotificationsEventsListener
import savingsdashboard.SavingsDashboardViewStateMapper
import savingsgoal.GoalStateMapper
import shimmer.ShimmerHandler
import savingslock.SavingsAccountLockViewStateMapper
import savingsname.SavingsAccountNameViewStateMapper
import kotlinx.coroutines.MainScope
import navigation.Router
import navigation.Screen
import scopes.AppCoroutineScopes
import storage.CommonStorage

/**
 * The savings accounts' graph of one navigation: one actions helper, so every screen follows the
 * same changes; a close ends on [rootScreens] with [accountsScreen] on top.
 */
internal class SavingsComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val rootScreens: () -> List<Screen>,
    accountsScreen: () -> Screen,
) {

    /**
     * Read by actionsHelper, the creation interactor, every dashboard interactor and every account
     * view model. It must stay above actionsHelper, whose initializer reads it.
     */
    private val repository = SavingsRepository(sdkComponent.retrofit.create(SavingsApi::class.java), CommonStorage(sdkComponent.context))

    /**
     * Its coroutines run on a MainScope created here, apart from the SDK's appScopes. The message
     * lambda joins title and subtitle with a line break, so "Closed" and "Money moved" show as two
     * lines in one long toast.
     */
    private val actionsHelper = SavingsAccountActionsHelperImpl(
        AppCoroutineScopes(MainScope()),
        sdkComponent.context,
        repository,
        SavingsAccountInteractor(),
        { title, subtitle -> Toast.makeText(sdkComponent.context, "$title\n$subtitle", Toast.LENGTH_LONG).show() },
    )

    val closeViewModelFactory = object : SavingsAccountCloseViewModel.SavingsAccountCloseViewModelFactory {
        // accountsScreen and rootScreens are wrapped so that they are called only when the view
        // model asks, and each such call builds the screens anew.
        override fun create(params: SavingsAccountCloseParams) = SavingsAccountCloseViewModel(
            params, router, { accountsScreen() }, sdkComponent.analyticsReporter, actionsHelper, { rootScreens() },
            SavingsAccountCloseViewStateMapper()
        )
    }

    /**
     * Unlike the other screens, creation does not use actionsHelper. Each view model gets a new
     * creation interactor over remote config and the shared repository.
     */
    val createViewModelFactory = SavingsAccountCreateViewModel.Factory { params ->
        SavingsAccountCreateViewModel(params, SavingsAccountCreationInteractor(sdkComponent.remoteConfig, repository), router)
    }

    val nameViewModelFactory = object : SavingsAccountNameViewModel.NameViewModelFactory {
        // The name's maximum length is the fixed MAX_NAME_LENGTH, not a remote config value.
        override fun create(params: SavingsAccountNameParams) = SavingsAccountNameViewModel(
            params, router, sdkComponent.analyticsReporter, { MAX_NAME_LENGTH }, actionsHelper, SavingsAccountNameViewStateMapper()
        )
    }

    val lockViewModelFactory = object : SavingsAccountLockViewModel.LockViewModelFactory {
        override fun create(params: SavingsAccountLockParams) = SavingsAccountLockViewModel(
            params, router, sdkComponent.analyticsReporter, actionsHelper, SavingsAccountLockViewStateMapper()
        )
    }

    val goalViewModelFactory = object : SavingsAccountGoalViewModel.Factory {
        // The goal screen takes its limits from a local config object, not from the SDK's remote
        // config, and reports GOALS_MAX_AMOUNT and GOALS_MAX_YEARS as its maximums.
        override fun create(params: SavingsAccountGoalParams) = SavingsAccountGoalViewModel(
            params, router, sdkComponent.context,
            object : config.RemoteConfig {
                override fun getGoalsMaxAmount() = GOALS_MAX_AMOUNT
                override fun getGoalsMaxYears() = GOALS_MAX_YEARS
            },
            actionsHelper, sdkComponent.analyticsReporter, GoalStateMapper()
        )
    }

    /**
     * The dashboard opens the links of its cells with [deeplinkResolver]; its balance is not animated, no banner image
     * is set up and no pushes reach the SDK, so it reloads on its own requests only.
     */
    fun dashboardViewModelProvider(deeplinkResolver: DeeplinkResolver) = Provider {
        // Each Provider.get builds a new dashboard view model. To mark an event read, the
        // interactor's callback gets an idempotency token for the event id from the provider and
        // sends a MarkEventRequest with it. It then converts the response DTO, and mapCatching
        // turns an exception from getOrThrow into a failed Result instead of letting it escape.
        SavingsDashboardViewModel(
            object : dependencies.RemoteConfig {
                override val depositBalanceGoalKey = 0L
                override val canAnimateBalanceKey = false
                override val canStartBalanceAnimationKey = false
            },
            deeplinkResolver,
            { rootScreens() },
            router,
            ShimmerHandler(),
            SavingsDashboardViewStateMapper(),
            { tokens ->
                SavingsDashboardInteractor(repository, { null }, sdkComponent.analytics(), tokens) { eventId, provider ->
                    provider.withIdempotencyTokenFor(eventId) { token ->
                        mainApi.markEventAsRead(token, MarkEventRequest(eventId)).mapCatching { it.toResult { }.getOrThrow() }
                    }
                }
            },
            object : PushNotificationsEventsListener {
                override val flow = emptyFlow<Unit>()
            },
        )
    }

    /** A savings account's screen opens the links of its buttons and widgets with [deeplinkResolver]. */
    fun accountViewModelFactory(deeplinkResolver: DeeplinkResolver) = object : SavingsAccountViewModel.Factory {
        // Built per params with the shared repository and actionsHelper; only the resolver differs
        // between factories made by separate calls.
        override fun create(params: SavingsAccountParams) = SavingsAccountViewModel(params, repository, deeplinkResolver, actionsHelper)
    }

    /**
     * lazy defers creating the API until the first event is marked. The dashboard's lambda reads
     * it at call time, so its place below the dashboard code causes no early read.
     */
    private val mainApi by lazy { sdkComponent.retrofit.create(MainScreenApi::class.java) }

    private companion object {
        const val MAX_NAME_LENGTH = 30
        /**
         * The upper bound the goal screen's local config reports for a goal amount.
         */
        const val GOALS_MAX_AMOUNT = 10_000_000
        /**
         * The upper bound the goal screen's local config reports for a goal's years.
         */
        const val GOALS_MAX_YEARS = 5
    }
}
