/*
 * Backs a screen that lists discounts, promo offers or loyalty cards, and exposes its rows as a
 * StateFlow of list items. loadData chooses a repository call by screen type and turns each
 * returned group into a header followed by its discount rows. It then fetches card details
 * concurrently for rows marked for async loading and patches them into the list as they arrive.
 * Flags kept in saved state make the promo-code screen and the deep-linked discount open at most
 * once. Router result listeners reload the data when a promo code is activated or an action
 * completes, and are disposed on destruction.
 */
package ru.elranor.android.sdk.navigator.view.views.discounts

import androidx.lifecycle.viewModelScope
import com.github.terrakok.cicerone.ResultListenerHandler
import screens.PromoCodeScreen
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.api.TankerHomeDataProviderImpl
import ru.elranor.android.sdk.navigator.data.repository.UserRepository
import ru.elranor.android.sdk.navigator.models.data.Discount
import ru.elranor.android.sdk.navigator.models.data.LoyaltyCardInfo
import ru.elranor.utils.extensions.handleOn
import ru.elranor.viewmodel.ViewScreenViewModel
import providers.ContextProvider
import ru.elranor.navigation.Router
import listitems.DateHeader
import listitems.DiscountItem
import listitems.ErrorState
import listitems.LoadingState
import recycler.ListItem
import ru.elranor.android.sdk.navigator.analytics.EventLogger
import actions.ActionService
import ru.elranor.android.sdk.navigator.analytics.Analytics
import screens.ViewState as SavedStateHandle
import ru.elranor.android.sdk.navigator.di.SdkScope as TankerScopeProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class DiscountsViewModel(
    private val arguments: DiscountsScreenArguments,
    private val savedState: SavedStateHandle,
    private val router: Router,
    private val interactor: DiscountsInteractor,
    private val homeDataProvider: TankerHomeDataProviderImpl,
    private val userRepository: UserRepository,
    private val errorMapper: ContextProvider,
    private val actionService: ActionService,
    private val tankerScopeProvider: TankerScopeProvider,
) : ViewScreenViewModel() {

    /**
     * Three loading rows used as the initial state and shown again at the start of every load and
     * removal.
     */
    private val placeholders = listOf(LoadingState(), LoadingState(), LoadingState())
    /**
     * Always replaced with a new list, never changed in place, so each update reaches collectors.
     */
    val state = MutableStateFlow<List<ListItem>>(placeholders)
    /**
     * Kept so the listener can be disposed before it is registered again, leaving at most one
     * listener per result key.
     */
    private var promoCodeResultHandle: ResultListenerHandler? = null
    private var actionCompleteHandle: ResultListenerHandler? = null

    init {
        Analytics.reportEvent(getScreenEvent(), Constants.EventKey.Open.rawValue)

        // Loading starts before the promo-code check, so the list fills behind the promo-code
        // screen.
        loadData()
        arguments.actions.filterIsInstance<DiscountsScreenArguments.Action.OpenPromoCode>()
            .firstOrNull()
            ?.let { action ->
                val shown = savedState.get(KEY_PROMO_CODE_SHOWN) as? Boolean ?: false
                if (!shown) action else null
            }
            ?.let { action ->
                savedState.set(KEY_PROMO_CODE_SHOWN, true)
                router.navigateTo(PromoCodeScreen(action.preFilled))
            }
    }

    override fun onDestroyed() {
        // Without disposal the router could still call loadData on this destroyed instance.
        promoCodeResultHandle?.dispose()
        actionCompleteHandle?.dispose()

        Analytics.reportEvent(getScreenEvent(), "close")
        super.onDestroyed()
    }

    /**
     * Any type other than the two named ones reports the Discount event, matching the fallback
     * repository call in loadData.
     */
    fun getScreenEvent() = when (arguments.screenType) {
        DiscountsScreenArguments.Type.LoyaltyCards -> Constants.Event.LoyaltyCards
        DiscountsScreenArguments.Type.Promo -> Constants.Event.Promo
        else -> Constants.Event.Discount
    }

    fun loadData() {
        // Drop any loading still running from a previous call
        viewModelScope.coroutineContext.cancelChildren()
        flow {
            state.value = placeholders
            val result = when (arguments.screenType) {
                DiscountsScreenArguments.Type.Promo -> userRepository.getDiscounts()
                DiscountsScreenArguments.Type.LoyaltyCards -> userRepository.getLoyaltyCards()
                else -> userRepository.getDiscountsLoyaltyCards()
            }
            emit(result)
        }.map { list ->
            val allDiscounts = list.flatMap { it.items }
            // The deep-link flag is set only when the id is found in the loaded data, so a later
            // reload can still open a discount that was missing this time.
            arguments.actions.filterIsInstance<DiscountsScreenArguments.Action.OpenDiscount>()
                .firstOrNull()
                ?.let { action ->
                    val handled = savedState.get(KEY_DEEP_LINK_HANDLED) as? Boolean ?: false
                    if (action.id.isNullOrBlank() || handled) null else action
                }
                ?.let { action ->
                    val discount = allDiscounts.find { it.id == action.id }
                    if (discount == null) null
                    else {
                        savedState.set(KEY_DEEP_LINK_HANDLED, true)
                        discount
                    }
                }
                ?.let { discount -> openDiscount(discount) }
            // Example: group A with two items and group B with one gives five rows: header A,
            // item, item, header B, item. A null title becomes an empty header.
            list.flatMap { group ->
                buildList<ListItem> {
                    add(DateHeader(group.title.orEmpty()))
                    addAll(group.items.map { DiscountItem(it) })
                }
            }
        }.catch { error ->
            emit(listOf(ErrorState()))
        }.onEach { items ->
            state.value = items
            // Only rows with a non-null id and isNeedAsyncLoad true are fetched. flatMapMerge runs
            // the requests concurrently, so results may arrive in any order.
            items.filterIsInstance<DiscountItem>()
                .mapNotNull { item ->
                    item.discount.id?.takeIf { item.discount.isNeedAsyncLoad == true }
                }
                .asFlow()
                .flatMapMerge { loadLoyaltyCardBalance(it) }
                .filterNotNull()
                .flowOn(tankerScopeProvider.backgroundContext())
                .onEach { card ->
                    val newList = state.value.toMutableList()
                    val index = newList.indexOfFirst {
                        (it as? DiscountItem)?.discount?.id == card.id
                    }
                    // -1 means the row is no longer in the list, and the result is discarded.
                    if (index > -1) {
                        val current = (newList[index] as DiscountItem).discount
                        newList[index] = DiscountItem(
                            current.copy(
                                id = card.id,
                                title = card.title,
                                value = card.value,
                                description = card.description,
                                logoUrl = card.logoUrl,
                                isRemoved = card.isRemoved,
                                textColor = card.textColor,
                                isNeedAsyncLoad = false,
                            )
                        )
                        state.value = newList
                    }
                }.launchIn(viewModelScope)
        }.handleOn()
            .launchIn(viewModelScope)
    }

    private fun loadLoyaltyCardBalance(id: String) = flow<LoyaltyCardInfo?> {
        // Single-value flow. The catch below turns any failure into null.
        emit(userRepository.clientApi.getLoyaltyCardInfo(id = id))
    }.catch { emit(null) }

    fun openDiscount(discount: Discount) {
        val event = getScreenEvent()
        EventLogger.log(
            Constants.EventKey.Open.rawValue,
            discount.id ?: Constants.EventKey.Unknown.rawValue,
            Analytics,
            event,
        )

        // Nothing happens when actionService returns no screen. Listeners are registered before
        // navigating so the opened screen's result triggers a reload.
        actionService.createScreen(discount.actionUrl, discount.title)?.let { action ->
            subscribeResults()
            router.navigateTo(action)
        }
    }

    private fun subscribeResults() {
        // Old handles are disposed first so that repeated calls do not stack listeners.
        actionCompleteHandle?.dispose()
        promoCodeResultHandle?.dispose()

        promoCodeResultHandle = router.setResultListener(RESULT_PROMO_CODE_ACTIVATED) {
            loadData()
        }
        actionCompleteHandle = router.setResultListener(RESULT_ACTION_COMPLETE) {
            loadData()
        }
    }

    override fun onCreated() {
        subscribeResults()
    }

    fun onRemoveClick(id: String) {
        viewModelScope.launch {
            runCatching {
                // Placeholders appear while the removal runs, and loadData then replaces them with
                // fresh data.
                state.value = placeholders
                interactor.removeLoyalty(id)
                homeDataProvider.onLoyaltyCardChanged()
                loadData()
            }.onFailure {
                // Cancellation is not shown as an error row.
                if (it !is CancellationException) {
                    state.value = listOf(ErrorState())
                }
            }
        }
    }

    companion object {
        private const val KEY_PROMO_CODE_SHOWN = "KEY_PROMO_CODE_SHOWN"
        private const val KEY_DEEP_LINK_HANDLED = "KEY_DEEP_LINK_HANDLED"
        private const val RESULT_PROMO_CODE_ACTIVATED = "RESULT_PROMO_CODE_ACTIVATED"
        private const val RESULT_ACTION_COMPLETE = "RESULT_ACTION_COMPLETE"
    }
}
