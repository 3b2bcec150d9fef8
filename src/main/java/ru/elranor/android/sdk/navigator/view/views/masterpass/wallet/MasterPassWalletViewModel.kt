/*
 * Shows the user's saved MasterPass cards as list rows, either restored from the saved screen
 * state or fetched from the wallet repository. Each fetch or removal first posts a single loading
 * row. It then posts either the card rows followed by an add-card row, or a single error row.
 * After each successful fetch the cards are written back to the saved state, and a successful
 * MasterPass result triggers a fresh load.
 */
package ru.elranor.android.sdk.navigator.view.views.masterpass.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import com.github.terrakok.cicerone.ResultListenerHandler
import core.WalletRepository
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.MasterPass.Card
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.ListItemViewHolderModel
import ru.elranor.viewmodel.ViewScreenViewModel
import ru.yandex.mobile.gasstations.R
import providers.ContextProvider
import items.CardItem
import common.FeedbackErrorItem as ErrorState
import listitems.LoadingState
import recycler.ListItem
import routing.MasterPassRouter
import screenstate.ScreenState

internal class MasterPassWalletViewModel(
    private val savedState: ScreenState,
    private val resourceProvider: ContextProvider,
    private val userPhone: String,
) : ViewScreenViewModel() {

    private val walletRepository: WalletRepository = TankerSdk.cacheStore

    /**
     * The list most recently shown, replaced after each successful load or removal.
     */
    var cards: List<Card> = emptyList()

    /**
     * Read only while rows are built, so changing it does not rebuild cardItems until the next
     * load or removal.
     */
    val selectedCard = MutableLiveData<Card>()

    val cardItems = MutableLiveData<List<ListItem>>()

    /**
     * Fired only when a full load fails; a failed removal posts the error row without this event.
     */
    val errorEvent = MutableLiveData<Unit>()

    // Reloads the cards once a MasterPass operation has succeeded.
    private val onMasterPassResult: (Result<Unit>) -> Unit = {
        if (it.isSuccess) {
            loadCards()
        }
    }

    private var masterPassResultHandler: ResultListenerHandler? = null

    /** Listens for the outcome of the MasterPass flow that the add-card row opens (one listener at a time). */
    @Suppress("UNCHECKED_CAST")
    fun subscribeToMasterPassResult() {
        // Disposing the previous handler first keeps repeated calls from stacking listeners that
        // would each trigger a reload.
        masterPassResultHandler?.dispose()
        masterPassResultHandler = TankerSdk.addResultListener(MasterPassRouter.RESULT_KEY) { result ->
            (result as? Result<Unit>)?.let(onMasterPassResult)
        }
    }

    fun onRetryClick() = loadCards()

    override fun onCleared() {
        masterPassResultHandler?.dispose()
        super.onCleared()
    }

    init {
        // An empty saved list counts as missing, so the screen fetches instead of showing nothing.
        val cache = (savedState.get("KEY_CARDS") as? ArrayList<Card>)?.takeIf { it.isNotEmpty() }
        if (cache != null) {
            showCards(cache, updateCards = false)
        } else {
            loadCards()
        }
    }

    private fun loadCards() {
        viewModelScope.launch {
            runCatching {
                // The saved copy is dropped before fetching, so a screen recreated after a failed
                // load fetches again rather than restoring the old list.
                savedState.remove("KEY_CARDS")
                cardItems.value = listOf(LoadingState())
                walletRepository.getCards()
            }.onSuccess { list ->
                showCards(list, false)
            }.onFailure { e ->
                if (e !is CancellationException) {
                    cardItems.value = listOf(ErrorState())
                    errorEvent.value = Unit
                }
            }
        }
    }

    fun onCardRemoved(card: Card) {
        viewModelScope.launch {
            runCatching {
                cardItems.value = listOf(LoadingState())
                // Cards are removed by name, and the list is fetched again afterwards so the rows
                // reflect the repository rather than a local edit.
                walletRepository.removeCard(card.name)
                walletRepository.getCards()
            }.onSuccess { list ->
                showCards(list, updateCards = true)
            }.onFailure { e ->
                if (e !is CancellationException) {
                    cardItems.value = listOf(ErrorState())
                }
            }
        }
    }

    private fun showCards(list: List<Card>, updateCards: Boolean) {
        cards = list
        // Stored as an ArrayList because init reads it back with that exact cast.
        savedState.set("KEY_CARDS", ArrayList(list))
        cardItems.value = buildCardItems(list, updateCards)
    }

    /**
     * Two cards give three rows: two CardItems, each flagged when its uniqueId matches the
     * selected card, plus the add-wallet row. An empty list gives no rows at all, not even the add
     * row.
     */
    fun buildCardItems(list: List<Card>, updateCards: Boolean): List<ListItem> = list
        .takeIf { it.isNotEmpty() }
        ?.map { card ->
            CardItem(card, card.uniqueId == selectedCard.value?.uniqueId, updateCards)
        }
        ?.plus(
            ListItemViewHolderModel(resourceProvider.getString(R.string.tanker_button_add_wallet))
        )
        .orEmpty()

}
