/*
 * Back handler for the landing screen; it tells the fragment's router to go back.
 */
package com.yandex.bank.feature.card.internal.presentation.cardlanding

internal class GetViewBindingBackAction(private val fragment: CardLandingFragment) : () -> Unit {
    override fun invoke() {
        fragment.router.back()
    }
}
