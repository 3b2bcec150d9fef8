// Stand-in for the Mir Pay SDK's card data (com.ekassir.mirpaysdk.data): a wallet card and its state.
package com.ekassir.mirpaysdk.data

enum class CardState { ACTIVE, PENDING, SUSPENDED, DISPOSED }

data class MirPayCardData(val referenceId: String, val maskedPan: String, val expiryDate: String, val state: CardState)
