package observables

import io.reactivex.subjects.PublishSubject
import ru.yandex.yx_payment.model.result.YxBindCardResult
import ru.yandex.yx_payment.model.result.YxBindSbpTokenResult
import ru.yandex.yx_payment.model.result.YxPaymentResult

/** Where the payment screen publishes the result of each flow it ran. */
class YxPaymentsObservables {
    val paymentResultObservable: PublishSubject<YxPaymentResult> = PublishSubject.create()
    val bindCardResultObservable: PublishSubject<YxBindCardResult> = PublishSubject.create()
    val bindSbpTokenResultObservable: PublishSubject<YxBindSbpTokenResult> = PublishSubject.create()
}
