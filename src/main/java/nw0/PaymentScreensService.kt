package nw0

/** The pay SDK's services of the payment screens, as the pay UI's Koin graph holds them. */
internal interface PaymentScreensService
