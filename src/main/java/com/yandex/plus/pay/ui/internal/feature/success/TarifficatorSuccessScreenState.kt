package com.yandex.plus.pay.ui.internal.feature.success

import com.yandex.plus.core.data.common.PlusThemedImage

/** What the success screen shows: the paid offer's logos, its title and message, and the button. */
internal data class TarifficatorSuccessScreenState(
    val imageUrls: List<PlusThemedImage>,
    val title: String?,
    val subtitle: String?,
    val buttonText: String,
)
