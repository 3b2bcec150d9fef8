package transactionoffer

import com.yandex.plus.core.paytrace.PaymentTrace
import transaction.TransactionApi

/** The offers of a transaction, over its api. */
internal class TransactionOfferService(private val api: TransactionApi, private val traceProvider: () -> PaymentTrace)
