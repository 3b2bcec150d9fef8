package sdkdata

import com.yandex.plus.core.data.common.PlusState

/** What the SDK knows of the user: the Plus state. */
data class PlusSdkData(val plusState: PlusState?)
