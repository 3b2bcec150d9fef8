/*
 * Inflates the card skin layout into a CardSkinView without attaching it to the parent, and wraps
 * that view in a CardBinding.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.yandex.mobile.gasstations.R
import cardbindings.CardBinding

internal object CardSkinInflater : (LayoutInflater, ViewGroup) -> CardBinding {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup): CardBinding {
        // The cast throws ClassCastException if the layout root is not a CardSkinView.
        val view: CardSkinView = inflater.inflate(R.layout.bank_sdk_item_card, parent, false) as CardSkinView
        return CardBinding(view)
    }
}
