/*
 * Derives a flow of PlusInfo from the facade's plus state flow, mapping each state to its cashback
 * and status.
 */
package com.yandex.plus.home.api.info

import facade.PlusSdkInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import plusinfo.PlusInfo
import plusinfo.PlusInfoInteractor

internal class PlusInfoInteractorImpl(
    private val plusFacade: PlusSdkInfo
) : PlusInfoInteractor {

    /**
     * Each get builds a new flow; a null state or null data emits null.
     */
    override val plusInfoFlow: Flow<PlusInfo?>
        get() = plusFacade.plusStateFlow
            .map { state ->
                state?.data?.let { stateData ->
                    PlusInfo(
                        cashback = stateData.balance?.amount ?: 0.0,
                        status = stateData.status
                    )
                }
            }
            .distinctUntilChanged()
}
