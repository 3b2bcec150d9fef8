/*
 * The ESIA opening screen shows its error whenever the state holds an exception, whatever that
 * exception is.
 */
package mapping

import com.yandex.bank.sdk.screens.upgrade.presentation.esia.OpenEsiaState
import com.yandex.bank.sdk.screens.upgrade.presentation.esia.OpenEsiaViewState
import com.yandex.bank.core.mvp.StateMapper

internal object OpenEsiaViewStateMapper : StateMapper<OpenEsiaState, OpenEsiaViewState> {
    override fun mapToViewState(state: OpenEsiaState) = OpenEsiaViewState(isError = state.exception != null)
}
