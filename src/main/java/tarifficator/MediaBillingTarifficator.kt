/*
 * Calls ExternalMediaBillingApi on the IO dispatcher and passes each response through
 * requireSuccess, whose error callback reports to the diagnostic under the tag "tarifficator". The
 * returned JSON data is either decoded into SDK models with a lenient kotlinx Json or read field
 * by field. Every backend call goes through read, so none of them runs on the caller's dispatcher.
 * Offers are decoded and then passed through the caller's preprocessing function. The family
 * invite and collect-contacts answers are read one field at a time, and the mailing agreement is
 * loaded and saved along the same path.
 */
package tarifficator

import com.google.gson.JsonObject
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.feature.offers.PlusPayOfferDetailsConfiguration
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.model.PlusPayMailingAdsAgreement
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsParams
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsResult
import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import com.yandex.plus.pay.internal.network.MediaBillingResponse
import diagnostic.SubscriptionsApiDiagnostic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import mailing.PlusPayMailingAdsAgreementService
import offers.CompositeOffersFilter
import responses.requireSuccess

/**
 * The tarifficator's backend calls: a target's composite offers (those with all the filter's features),
 * an offer's details and the user's mailing agreement, as the media billing backend answers them.
 */
internal class MediaBillingTarifficator(
    private val api: ExternalMediaBillingApi,
    private val diagnostic: SubscriptionsApiDiagnostic,
    private val ioDispatcher: CoroutineDispatcher,
) : PlusPay.CompositeOffersProvider, PlusPayMailingAdsAgreementService {

    // Fields the backend leaves out are null.
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /**
     * Switches to ioDispatcher and returns the data of the response; the lambda hands
     * requireSuccess a way to report a failure's message and cause.
     */
    private suspend fun read(request: () -> MediaBillingResponse<JsonObject>): JsonObject =
        withContext(ioDispatcher) { requireSuccess(request()) { message, cause -> diagnostic.reportError(message, "tarifficator", cause) }.data }

    override suspend fun getCompositeOffers(
        productId: String,
        needResolveBaseUrl: Boolean,
        analyticsParams: PlusPayAnalyticsParams,
        compositeOffersFilter: CompositeOffersFilter,
        preprocessOffersFn: (List<PlusPayCompositeOffers.Offer>) -> List<PlusPayCompositeOffers.Offer>,
        paymentTrace: PaymentTrace,
    ): PlusPayCompositeOffers {
        // The filter's features go as one comma-joined value, so features a and b are sent as
        // "a,b".
        val answer = read { api.getCompositeOffers(productId, compositeOffersFilter.features.joinToString(",")) }
        // The Gson object is written back to text so that kotlinx serialization can decode it with
        // this class's Json settings.
        val offers = json.decodeFromString(PlusPayCompositeOffers.serializer(), answer.toString())
        // Only the offers list is swapped for the caller's preprocessed one; every other field
        // stays as the backend answered.
        return offers.copy(offers = preprocessOffersFn(offers.offers))
    }

    /** The details as the backend answers them; the configuration asks whether the offer may be paid silently. */
    suspend fun getCompositeOfferDetails(offer: PlusPayCompositeOffers.Offer, configuration: PlusPayOfferDetailsConfiguration, trace: PaymentTrace): PlusPayCompositeOfferDetails =
        json.decodeFromString(
            PlusPayCompositeOfferDetails.serializer(),
            read { api.getOfferDetails(offer.positionId, configuration.checkSilentPaymentAvailability) }.toString(),
        )

    suspend fun getOfferDetails(offer: PlusPayCompositeOffers.Offer, trace: PaymentTrace): PlusPayCompositeOfferDetails =
        getCompositeOfferDetails(offer, PlusPayOfferDetailsConfiguration(false), trace)

    /** The family-invite page, or the backend's reason for none (an unknown one as UNKNOWN_REASON). */
    suspend fun getFamilyInvite(): PlusPayWebFamilyInviteResult {
        val answer = read { api.getFamilyInvite() }
        // An absent or JSON-null "url" means there is no invite. The "reason" text must match an
        // entry name exactly, case included, so an absent reason or one spelled differently
        // becomes UNKNOWN_REASON.
        val url = answer.string("url") ?: return PlusPayWebFamilyInviteResult.Cancelled(
            PlusPayWebFamilyInviteResult.Cancelled.Reason.entries.firstOrNull { it.name == answer.string("reason") }
                ?: PlusPayWebFamilyInviteResult.Cancelled.Reason.UNKNOWN_REASON,
        )
        // skipText is null when the backend leaves it out or sends null.
        return PlusPayWebFamilyInviteResult.Success(url, answer.string("skipText"))
    }

    suspend fun getCollectContacts(params: PlusPayWebCollectContactsParams): PlusPayWebCollectContactsResult {
        // The page theme's entry name is sent in lower case, so an entry named DARK would go as
        // "dark".
        val answer = read { api.getCollectContacts(params.pageTheme.name.lowercase()) }
        // alreadyCollected counts as true only when the field is present and true; skipText may be
        // null.
        return PlusPayWebCollectContactsResult(answer.get("url").asString, answer.string("skipText"), answer.get("alreadyCollected")?.asBoolean == true)
    }

    /**
     * Both an absent field and a JSON null give null.
     */
    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    /** None while the backend offers the user no agreement. */
    override suspend fun load(): PlusPayMailingAdsAgreement? = read { api.getMailingAdsAgreement() }.get("agreement")
        ?.takeUnless { it.isJsonNull }?.let { json.decodeFromString(PlusPayMailingAdsAgreement.serializer(), it.toString()) }

    /**
     * A null agreement sends nothing. Otherwise only its checked flag is sent, and the answer is
     * still checked through read.
     */
    override suspend fun save(agreement: PlusPayMailingAdsAgreement?) {
        if (agreement != null) read { api.saveMailingAdsAgreement(agreement.isAgreementsChecked) }
    }
}
