package paymentcore

/** Where the payment flow's screens send their analytics events. */
typealias EventReporter = paymentsdk.AnalyticsReporter
