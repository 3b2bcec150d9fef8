/*
 * Nests the request vendor enum, which has two values: NATIVE or IN_APP.
 */
package com.yandex.plus.pay.api.feature.transactions

public class PlusPayTransactionOfferRequest {
    public enum class Vendor {
        NATIVE, IN_APP
    }
}
