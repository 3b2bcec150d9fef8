/*
 * Reports a bouncer state serialized by BouncerStateSerializer, under a key chosen by the
 * direction, and is always enabled.
 */
package com.yandex.passport.internal.report

import bouncer.BouncerStateSerializer
import com.yandex.passport.internal.ui.bouncer.model.BouncerState

class BouncerStateParam(
    state: BouncerState,
    direction: Direction
) : ReportParam {

    /**
     * Each direction gives the same state its own key, e.g. ORIGINAL gives
     * "bouncer_state_original".
     */
    enum class Direction(val paramName: String) {
        NO("bouncer_state"),
        ORIGINAL("bouncer_state_original"),
        NEW("bouncer_state_new")
    }

    override val name: String = direction.paramName
    override val value: String = BouncerStateSerializer.serialize(state)
    override fun isEnabled(): Boolean = true
}
