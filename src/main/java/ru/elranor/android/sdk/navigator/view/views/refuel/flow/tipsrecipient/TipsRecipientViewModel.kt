/*
 * Loads the station's suggested tip recipients when created and publishes a list of one header
 * followed by one row per contact, with a single loading row shown first. Each contact is also
 * kept in a map keyed by its phone reduced to digits. Typing restarts a 300 ms delayed search that
 * filters that map and replaces the list. When the view model is cleared, it cancels any pending
 * search and sends the current recipient under "RESULT_RECIPIENT_SET" to both the router and the
 * payment session factory.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.tipsrecipient

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listitems.TipsRecipientItem as ContactItem
import listitems.DateHeader
import listitems.LoadingState
import recycler.ListItem
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.views.tips.TipsRecipient
import ru.elranor.navigation.Router
import ru.elranor.viewmodel.BaseViewModel

internal class TipsRecipientViewModel(
    private val stationId: String,
    private val router: Router,
    private val clientApi: ClientApi,
) : BaseViewModel() {

    override fun onCleared() {
        job?.cancel()
        // A Contact recipient is sent as its inner contact, any other recipient as itself, and no
        // recipient as Unit.
        val result = (recipient as? TipsRecipient.Contact)?.contact ?: recipient ?: Unit
        router.setResult(
            resultKey = "RESULT_RECIPIENT_SET",
            item = result,
        )
        TankerSdk.paymentSessionFactory.sendResult("RESULT_RECIPIENT_SET", result)
        super.onCleared()
    }

    var job: Job? = null
    var recipient: TipsRecipient? = null
    /**
     * Matches every non-digit character, so replacing with "" leaves only the digits.
     */
    private val onlyDigitRegex by lazy { "[^0-9]".toRegex() }

    private val headerItems: List<DateHeader> = listOf(
        DateHeader(),
    )

    /**
     * Holds one contact per digit-only phone; a later contact with the same digits overwrites an
     * earlier one. The map keeps load order, so search results keep it too.
     */
    val contactsByPhone = mutableMapOf<String, Refueller.Contact>()

    fun onTextChanged(text: String) {
        job?.cancel()
        // Debounced search over the loaded contacts by phone digits
        job = viewModelScope.launch {
            // The previous job is cancelled before this new one starts, so only the last text
            // typed within 300 ms runs a search.
            delay(300L)
            // For example, "+7 (912) 34" becomes " (912) 34" and then "91234".
            val filter = text
                .replace("+7", "")
                .replace(onlyDigitRegex, "")

            // An empty filter is contained in every key, so it brings back every loaded contact.
            val filteredPhones = contactsByPhone.keys
                .filter { it.contains(filter) }
            contactItems.value = headerItems + filteredPhones
                .mapNotNull { contactsByPhone[it] }
                .map { ContactItem(it) }
        }
    }

    /**
     * This is declared above the init block because initializers run in order, so the list exists
     * before init writes to it.
     */
    val contactItems = MutableLiveData<List<ListItem>>()

    init {
        viewModelScope.launch {
            // The loading row is set inside runCatching, so a failure there or in the request
            // leaves only the header.
            val result = runCatching {
                contactItems.value = listOf(LoadingState())
                clientApi.getSuggestionsByStationId(stationId)
            }
            val suggestions = result.getOrNull() ?: run {
                contactItems.value = headerItems
                return@launch
            }

            suggestions.refuellers.forEach {
                contactsByPhone[it.phone.replace(onlyDigitRegex, "")] = it
            }

            contactItems.value = headerItems + suggestions
                .refuellers
                .map { ContactItem(it) }
        }
    }

    class TipsRecipientViewModelFactory(
        private val stationId: String,
        private val router: Router,
        private val clientApi: ClientApi,
    ) : ViewModelProvider.Factory {

        /**
         * The model class passed in is ignored, and a TipsRecipientViewModel is always returned.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TipsRecipientViewModel(stationId, router, clientApi) as T
        }
    }
}
