package storypayment

/** How a story's purchases are paid: through the pay SDK ([nativepayment.NativeStoriesPayment]) or the host ([hostpayment.HostStoriesPayment]). */
interface StoriesPaymentHandler
