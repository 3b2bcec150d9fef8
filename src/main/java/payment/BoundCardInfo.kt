package payment

/** A card that binding or verification bound: its binding id and masked number. */
data class BoundCardInfo(val bindingId: String, val maskedPan: String?)
