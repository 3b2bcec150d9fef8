package payment

/** A QR payment's step as the result screen takes it. */
internal typealias PaymentResult = com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.QrPaymentsResultEntity
