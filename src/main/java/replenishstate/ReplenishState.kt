package replenishstate

import com.yandex.bank.core.common.domain.entities.BalanceEntity
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.common.entities.UserIdentificationStatusEntity
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus
import com.yandex.bank.sdk.screens.replenish.presentation.AutoTopupStatus
import java.math.BigDecimal
import paymentmethods.PaymentMethodEntity
import replenishmodel.ReplenishMeta
import resource.Resource
import suggestmodel.Suggests
import topup.TopupInfo

/** The top-up screen's state: what is loaded, the amount entered, the method chosen and how the payment goes. */
internal data class ReplenishState(
    val selectedPaymentMethod: PaymentMethodEntity?,
    val userInfo: Resource<ReplenishMeta?>,
    val balance: Resource<BalanceEntity>,
    val limits: Resource<TopupInfo>,
    val minLimitMessage: Text?,
    val amount: BigDecimal?,
    val paymentState: PaymentStatus?,
    val bottomSheet: ReplenishBottomSheet?,
    val paymentMethods: List<PaymentMethodEntity>,
    val isSelectPaymentMethodEnabled: Boolean,
    val isSecondaryFeatureEnabled: Boolean,
    val keepUnboundSelection: Boolean,
    val canPayWithSavedCards: Boolean,
    val identificationStatus: UserIdentificationStatusEntity?,
    val autoTopupStatus: AutoTopupStatus,
    val banks: List<PaymentMethodEntity.SbpBank>,
    val showAutoTopupWidget: Boolean,
    val isStandaloneScreen: Boolean,
    val isOpenAccount: Boolean = false,
    val suggests: Suggests = Suggests.EMPTY,
)

/** The sheet shown over the top-up screen. */
internal sealed class ReplenishBottomSheet {
    /** The methods to choose from, [selected] marked. */
    data class PaymentMethods(val selected: PaymentMethodEntity? = null) : ReplenishBottomSheet()
    /** The methods sheet opened again after the list was reloaded. */
    class DialogOpened : ReplenishBottomSheet()
    object TopUpInstruction : ReplenishBottomSheet()
    object SbpEnable : ReplenishBottomSheet()
    /** An identification is under way. */
    object Processing : ReplenishBottomSheet()
}

/** The remote switches the screen's first state reads. */
internal class ReplenishInitialStateProvider(val remoteConfig: RemoteConfig)
