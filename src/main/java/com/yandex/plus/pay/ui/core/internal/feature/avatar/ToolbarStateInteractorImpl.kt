/*
 * Produces a single-emission flow of toolbar state from the current user state and the cached
 * balance. The avatar part depends only on the user state. The badge part reads the balance and,
 * for a Plus user with no cached balance, refreshes it once and reads it again. Both parts are
 * combined into one ToolbarState and emitted once.
 */
package com.yandex.plus.pay.ui.core.internal.feature.avatar

import badgestate.BadgeState
import balance.BalanceService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import toolbarinteractor.ToolbarStateInteractor
import toolbarstate.ToolbarAvatarState
import toolbarstate.ToolbarState
import userstate.PlusPayUserState
import userstate.PlusPayUserStateProvider

internal class ToolbarStateInteractorImpl(
    private val userStateProvider: PlusPayUserStateProvider,
    private val balanceService: BalanceService,
) : ToolbarStateInteractor {

    override fun getToolbarStateFlow(): Flow<ToolbarState> = flow {
        val userState = userStateProvider.getUserState()
        // A null user state or a null avatar URL both yield Empty; otherwise the avatar carries
        // the URL and the Plus flag.
        val avatarState = userState?.avatarUrl?.let { avatarUrl ->
            ToolbarAvatarState.Avatar(
                avatarUrl,
                userState.isPlusUser,
            )
        } ?: ToolbarAvatarState.Empty
        val badgeState = getBadgeState(userState)
        emit(ToolbarState(avatarState, badgeState))
    }

    private suspend fun getBadgeState(userState: PlusPayUserState?): BadgeState {
        val isPlus = userState?.isPlusUser == true
        var balance = balanceService.getBalanceState().value
        if (isPlus && balance != null) return BadgeState.Badge(balance.amount)
        // A non-Plus user always gets None, even with a balance, so execution continues past here
        // only for a Plus user whose balance is null.
        if (!isPlus || balance != null) return BadgeState.None
        // Plus user without a known balance: refresh it, ignoring any failure except cancellation
        try {
            balanceService.refreshBalance()
        } catch (e: TimeoutCancellationException) {
            Result.failure<Unit>(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure<Unit>(e)
        }
        // Reads the balance again after the refresh; if it is still null, the badge falls back to
        // None.
        balance = balanceService.getBalanceState().value
        return if (balance != null) BadgeState.Badge(balance.amount) else BadgeState.None
    }
}
