package subscriptions

import android.content.DialogInterface
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.entities.SubscriptionEntity
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.GetSubscriptionsResult
import ru.yandex.mobile.gasstations.R

/** The subscriptions screen: what was loaded, whether a load runs, and its error. */
data class SubscriptionListState(
    val result: GetSubscriptionsResult? = null,
    val loading: Boolean = true,
    val error: Throwable? = null
)

/** What the subscriptions screen shows: the header and a row for each subscription. */
data class SubscriptionListViewState(
    val title: ToolbarView.State,
    val items: List<Any>,
    val loading: Boolean,
    val isEmpty: Boolean,
    val hasError: Boolean
)

object SubscriptionListViewStateMapper : StateMapper<SubscriptionListState, SubscriptionListViewState> {
    override fun mapToViewState(state: SubscriptionListState): SubscriptionListViewState {
        val subscriptions: List<SubscriptionEntity> = state.result?.subscriptions.orEmpty()
        return SubscriptionListViewState(
            title = ToolbarView.State(Text.Resource(R.string.bank_sdk_qr_subscriptions_title)),
            items = listOfNotNull(state.result?.header) + subscriptions,
            loading = state.loading,
            isEmpty = subscriptions.isEmpty(),
            hasError = state.error != null
        )
    }
}

/** A message over the subscriptions screen. */
data class ShowSnackbar(val text: Text) : SideEffect

/** The buttons of the removal question. */
object SubscriptionDialogs {
    /** Keeps the subscription. */
    val cancel = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
}
