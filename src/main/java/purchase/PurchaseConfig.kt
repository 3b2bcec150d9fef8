package purchase

/** Purchase settings of the home page. */
class PurchaseConfig {
    /** Settings of the host's own payment. */
    class PayPlusSettings
}
