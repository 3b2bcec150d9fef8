/*
 * Pairs the feedback tags on offer with the ids of the selected ones, in a Java-serializable form.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.StationFeedback

internal data class FeedbackTagModel(
    val tags: List<StationFeedback.Tag>,
    val selectedIds: List<String>,
) : Serializable
