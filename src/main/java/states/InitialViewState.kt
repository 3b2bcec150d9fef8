package states

import com.yandex.bank.widgets.common.ErrorView

/** The initial screen: loading while the session starts, else the error ([status]) with a [hyperLink] to support. */
data class InitialViewState(val loading: Boolean, val status: ErrorView.State?, val hyperLink: String?)
