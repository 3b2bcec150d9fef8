/*
 * Carries a user's feedback for one order: an integer rating, plus optional flags and station
 * feedback tags that may be null.
 */
package ru.elranor.android.sdk.navigator.models.request

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.StationFeedback

data class FeedbackRequest(
    val orderId: String,
    val rating: Int,
    val noRefueller: Boolean?,
    val notAnonymous: Boolean?,
    val tags: List<StationFeedback.Tag>?
) : Serializable
