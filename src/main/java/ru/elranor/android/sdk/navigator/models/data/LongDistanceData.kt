package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class LongDistanceData(
    val alertEnable: Boolean?,
    val backButtonText: String?,
    val title: String?,
    val subTitle: String?,
    val buttonTextRefuelingMyself: String?,
    val buttonTextRefuelingOther: String?,
): Serializable {
    // The alert can be shown only when it is enabled and every text is present
    val canBeEnabled: Boolean
        get() {
            // A null flag is treated the same as false.
            if (alertEnable != true) return false

            return listOf(
                backButtonText,
                title,
                subTitle,
                buttonTextRefuelingMyself,
                buttonTextRefuelingOther
            ).all {
                // Empty or whitespace-only text counts as missing, just like null.
                !it.isNullOrBlank()
            }
        }
}
