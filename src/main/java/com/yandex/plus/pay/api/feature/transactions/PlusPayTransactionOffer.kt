/*
 * Nests an enum telling whether an offer's purchase option is a purchase or a rent.
 */
package com.yandex.plus.pay.api.feature.transactions

public class PlusPayTransactionOffer {
    public class PurchaseOption {
        public enum class Type {
            PURCHASE, RENT
        }
    }
}
