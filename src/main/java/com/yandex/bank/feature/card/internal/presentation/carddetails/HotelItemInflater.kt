/*
 * Gets a LayoutInflater from the parent's context, so inflated views use that context's resources
 * and theme.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.view.LayoutInflater
import android.view.ViewGroup

private object HotelItemInflater : (ViewGroup) -> LayoutInflater {

    override fun invoke(parent: ViewGroup): LayoutInflater = LayoutInflater.from(parent.context)
}
