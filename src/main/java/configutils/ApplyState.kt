package configutils

import android.content.res.Configuration
import purchase.PlusPurchaseState

/** Puts the host's purchase language, if it chose one, into a configuration. */
fun Configuration.applyState(state: PlusPurchaseState) {
    state.hostLocale()?.let { setLocale(it) }
}
