/*
 * Requests app ratings tagged by source, and shows a rating dialog whose callbacks default to
 * doing nothing.
 */
package com.yandex.bank.feature.api

import android.app.Activity

interface RateAppFeature {

    fun requestRating(source: Source)

    fun showRatingDialog(
        activity: Activity,
        onRated: () -> Unit = {},
        onDismissed: () -> Unit = {},
    )

    enum class Source {
        None, QrPayment, Transfer, Replenishment
    }
}
