package uiflags

import com.yandex.plus.pay.ui.core.internal.featureflags.PlusPayUIFlags

/** The pay UI's feature flags as they stand now. */
internal interface PlusPayUiFlagsProvider {
    val flags: PlusPayUIFlags
}
