package transactionpayment

import com.yandex.plus.core.paytrace.PaymentTrace
import transaction.TransactionApi

/** The payments of a transaction, over its api. */
internal class TransactionPaymentService(private val api: TransactionApi, private val traceProvider: () -> PaymentTrace)
