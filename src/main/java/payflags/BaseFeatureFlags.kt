package payflags

import com.yandex.plus.core.featureflags.BasePlusFlags
import flags.FlagReader

/** The pay SDK's flags, read from the experiments that its holder is given. */
abstract class BaseFeatureFlags : BasePlusFlags() {
    fun experimentsReader(): FlagReader = experimentsReader
}
