/*
 * Pairs a character with the width the span measures for it using the given paint, as a reusable
 * mapping function.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.graphics.Paint

import kotlin.Pair

internal class WidestCharacterAndWidthLambda(
    val span: SameWidthCharacterSpan,
    val paint: Paint
) : Function1<Char, Pair<Char, Int>> {
    override fun invoke(character: Char): Pair<Char, Int> = character to span.measureCharWidth(paint, character)
}
