package util

import items.CheckableTipItem
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.models.data.Tips
import ru.yandex.mobile.gasstations.R

/**
 * The tips sums to choose from, the one equal to [selectedTips] checked, followed by the custom sum
 * entry when the server allows one ([custom]).
 */
fun buildTipsItems(
    items: List<Tips>,
    resourceProvider: ContextProvider,
    custom: Boolean,
    selectedTips: Double,
): List<CheckableTipItem> = items.map { CheckableTipItem(it, isChecked = it.value == selectedTips) } +
    listOfNotNull(
        CheckableTipItem(Tips(resourceProvider.getString(R.string.tanker_tips_value_custom))).takeIf { custom }
    )
