package state

import com.yandex.bank.core.mvp.StateMapper

/** The redirect screen has one state: it waits while the link is made. */
object RedirectUrlInitialState

/** A progress while the link is made. */
object RedirectUrlViewState

object RedirectUrlViewStateMapper : StateMapper<RedirectUrlInitialState, RedirectUrlViewState> {
    override fun mapToViewState(state: RedirectUrlInitialState) = RedirectUrlViewState
}
