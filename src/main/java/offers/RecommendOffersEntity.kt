package offers

import divdata.BankDivData

/** The offers recommended to the user, each as a div, under the id of the server's recommendation. */
data class RecommendOffersEntity(val requestId: String?, val offers: List<RecommendOfferEntity>)

data class RecommendOfferEntity(val offerId: String, val data: BankDivData)
