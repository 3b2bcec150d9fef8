package purchasesession

import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContextRepository

/** Keeps the loaded [details] with the flow's purchase; without them the purchase stays as it is. */
internal fun applyOfferDetails(session: FlowContextRepository, details: PlusPayCompositeOfferDetails?) {
    if (details != null) session.updatePurchase(session.context.purchase.copy(offerDetails = details))
}
