package com.yandex.plus.pay.ui.core.api.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 *  Describes preferred payment flow for PlusPayUI.
 *
 *  * [SILENT] prefers silent payment flow
 *  * [DEFAULT] signs no preference
 */
@Parcelize
public enum class PlusPreferredPaymentFlow : Parcelable {
    SILENT,
    /**
     * The builder starts with DEFAULT, so the silent flow must be requested explicitly.
     */
    DEFAULT
}
