package purchase

/** A subscription the user has bought: its currency and price, and the products, tariffs, offers, promo codes and services it holds. */
data class PurchasedSubscription(
    val currency: String?,
    val productIds: List<String>,
    val tariffIds: List<String>,
    val offerIds: List<String>,
    val price: Double?,
    val promocodeIds: List<String>,
    val serviceIds: List<String>,
)
