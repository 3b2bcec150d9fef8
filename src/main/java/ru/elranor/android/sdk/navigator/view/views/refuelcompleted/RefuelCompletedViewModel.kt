/*
 * Backs the refuel-completed screen. On creation it publishes the order, restores rating, toggles
 * and tags from saved state, logs an order-success analytics event and may play a voice hint.
 * Rating changes go through updateTags, which keeps the shared selectedTags list limited to the
 * tags the station allows for that rating and republishes them in tagModels. sendFeedback builds
 * one request from saved-state values and selectedTags and sends it in viewModelScope. It then
 * stores the anonymity choice in preferences, whether or not the send succeeded.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import android.annotation.SuppressLint
import ru.elranor.android.sdk.navigator.analytics.Analytics
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.di.SdkComponent
import formatting.sumFormat as formatAmount
import kotlinx.coroutines.launch
import navigation.Router
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.models.data.Order
import ru.elranor.android.sdk.navigator.models.data.StationFeedback
import ru.elranor.android.sdk.navigator.models.request.FeedbackRequest
import ru.elranor.voicehints.VoiceHintManager
import ru.elranor.voicehints.VoicedViewScreenViewModel
import savedstate.SavedState as CardStateInteractorImpl

@SuppressLint("NullSafeMutableLiveData")
internal class RefuelCompletedViewModel(
    val savedState: CardStateInteractorImpl,
    val router: Router,
    val params: RefuelDoneParams,
    private val settingsStorage: SettingsPreferenceStorage,
    override val voiceHintsManager: VoiceHintManager
) : VoicedViewScreenViewModel() {


    private val interactor = RefuelCompletedInteractor()

    /**
     * Seeded in init from saved state, pruned by updateTags and sent unchanged by sendFeedback.
     */
    val selectedTags = arrayListOf<StationFeedback.Tag>()

    val feedbackSettings = MutableLiveData<StationFeedback.Settings>()
    val tagModels = MutableLiveData<FeedbackTagModel>()
    val isSending = MutableLiveData<Boolean>()
    val order = MutableLiveData<Order>()

    val rating = MutableLiveData<Int>()
    val isAnonymous = MutableLiveData<Boolean>()
    val noRefueller = MutableLiveData<Boolean>()

    init {
        val sdk = TankerSdk

        val anonymousValue = settingsStorage.preferences.getBoolean("KEY_ANONYMOUS_FEEDBACK", false)
        order.value = params.data
        isAnonymous.value = readAnonymous()
        noRefueller.value = readNoRefueller()

        sendLogAnalytics()

        (savedState.get("KEY_TAGS") as? ArrayList<StationFeedback.Tag>)?.takeIf { it.isNotEmpty() }?.let { list ->
            selectedTags.addAll(list)
        }


        // Tags are restored before this check so that updateTags can drop any saved tag the
        // restored rating no longer allows. With no saved rating, the settings and tag models stay
        // unset.
        if (readRating() > 0) {
            feedbackSettings.value = getFeedbackSettings()
            rating.value = readRating()
            updateTags(readRating())
        }

        if (params.orderBuilder.hintsEnabled && settingsStorage.isHintsSoundOn()) {
            voiceHintsManager.play("order_completed")
        }
    }

    fun sendFeedback() {
        viewModelScope.launch {
            try {
                isSending.value = true
                val noRefuellerSet = readNoRefueller()
                // Sent only when the user has rated and the station enables the option. Rating 4
                // with noRefueller true and nothing saved gives false; rating 0 gives null.
                val isNoRefueller = if (readRating() > 0 && getFeedbackSettings().noRefueller == true) noRefuellerSet else null
                // The request field is the inverse of the toggle, so anonymous true is sent as
                // false. It is null when the order is unrated or the station does not enable
                // anonymity.
                val isNotAnonymous = readAnonymous()
                    .takeIf { readRating() > 0 && getFeedbackSettings().anonymous == true }
                    ?.not()
                val feedbackRequest = FeedbackRequest(
                    params.orderId,
                    readRating(),
                    isNoRefueller,
                    isNotAnonymous,
                    selectedTags
                )
                interactor.sendFeedback(feedbackRequest)
            } catch (ex: Throwable) {
                // A failed request is ignored; the preference and the sending state are updated anyway.
            }
            // Runs after the catch, so a failed send still stores the choice. readAnonymous falls
            // back to this value when saved state has none.
            settingsStorage.preferences.edit()
                .putBoolean("KEY_ANONYMOUS_FEEDBACK", readAnonymous())
                .apply()
            isSending.value = false
        }
    }

    /** The feedback as it stands (rating, toggles, tags) goes to the server. */
    fun updateFeedbackState() = sendFeedback()

    /** What the station lets a rated review say (anonymity, no refueller, tags). */
    fun resolveSettings() = getFeedbackSettings()

    fun applyRating(value: Int) {
        rating.value = value
        updateTags(value)
    }

    /**
     * Example: tag A has rates [4,5], tag B has rates [1,2] and both are selected. Rating 5 makes
     * only A available, drops B from selectedTags and publishes ids [A]. Tags with null rates are
     * never available, and removal relies on Tag equality.
     */
    fun updateTags(rating: Int) {

        val availableTags = getFeedbackSettings().tags?.filter {
            it.rates?.contains(rating) ?: false
        } ?: emptyList()

        selectedTags.removeAll { tag -> !availableTags.contains(tag) }
        tagModels.value = FeedbackTagModel(availableTags, selectedTags.map { tag -> tag.id })
    }

    /**
     * A value in saved state wins over the stored preference, which defaults to false.
     */
    fun readAnonymous() =
        savedState.get("KEY_IS_ANONYMOUS") as? Boolean ?: settingsStorage.preferences.getBoolean("KEY_ANONYMOUS_FEEDBACK", false)

    fun readNoRefueller() =
        savedState.get("KEY_NO_REFUELLER") as? Boolean ?: false

    fun readRating() =
        savedState.get("KEY_RATING") as? Int ?: 0

    private fun getFeedbackSettings() = params.data.feedbackSettings

    /**
     * Each property is added only when its source value is non-null, and nothing is logged when
     * all of them are null. The cost is formatted through formatAmount.
     */
    private fun sendLogAnalytics() {
        val analytics = Analytics
        val props = mutableMapOf<String, String>()
        params.orderBuilder.let {
            it.stationInfo?.station?.name?.let { value ->
                props[Constants.EventKey.OrderStation.rawValue] = value
            }
            it.stationId?.let { value ->
                props[Constants.EventKey.StationId.rawValue] = value
            }
            it.offer?.orderType?.let { value ->
                props[Constants.EventKey.OrderOrderType.rawValue] = value.name
            }
            it.offer?.sum?.let { value ->
                props[Constants.EventKey.OrderCost.rawValue] = value.toDouble().formatAmount(false, null)
            }
            it.offer?.fuel?.let { value ->
                value.id?.let { fuelId ->
                    props[Constants.EventKey.OrderFuel.rawValue] = fuelId
                }
            }
            if (props.isNotEmpty()) {
                analytics.logEvent(
                    Constants.Event.OrderSuccess,
                    props,
                    it
                )
            }
        }
    }
}
