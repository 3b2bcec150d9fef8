package payment

import com.yandex.xplat.common.Promise
import com.yandex.xplat.payment.sdk.NewCard

/** Runs the card tasks against the backend. */
interface TaskExecutor {
    /** Binds [card], verifying it with the bank; 3-D Secure steps go to [callback]. */
    fun bind(card: NewCard, callback: ThreeDsCallback): Promise<BoundCardInfo>

    fun unbind(cardId: String): Promise<Unit>
}
