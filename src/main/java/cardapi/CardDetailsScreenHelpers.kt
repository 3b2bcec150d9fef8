package cardapi

import android.view.View

/** Opens other features' screens from the card screen; this SDK's card screen opens its own through its navigation. */
interface CardOpenScreenHelper

/** The host's contactless-payment button, if the host has one. */
fun interface NfcButtonFactoryProvider {
    fun getNfcButtonFactory(): NfcButtonFactory?
}

fun interface NfcButtonFactory {
    fun create(): NfcButton?
}

/** A contactless-payment button that pays with the card it is bound to. */
interface NfcButton {
    val view: View

    fun bind(cardId: String)
}
