package flow

/** Where a card payment shows its steps: the 3-D Secure page of an invoice, and its end. */
internal interface FlowContainer {
    suspend fun show3dsStep(invoiceId: String, url: String)

    suspend fun hide3dsStep(invoiceId: String)
}
