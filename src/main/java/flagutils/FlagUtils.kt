package flagutils

import flags.FeatureFlag

/** True when the flag asks for a bottom margin under the page; unset counts as not. */
public fun FeatureFlag<Boolean>.isBottomMarginRequired(): Boolean = value == true
