package transferstate

import android.view.View
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import agreements.AgreementSummaryEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferButtonEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.AccountsBottomSheet
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.SkeletonType
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.TransferMainFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.PhoneInputSource
import databinding.BankSdkTransferMainBinding
import mainlist.ListItem
import tooltipicon.TooltipIcon
import java.math.BigDecimal
import kotlin.math.abs

/** What the transfer form shows: its skeleton, its load's error, or the form. */
internal sealed interface TransferMainViewState {
    data class Loading(val skeletonType: SkeletonType = SkeletonType.DEFAULT, val isInvisible: Boolean = false) : TransferMainViewState

    data class Error(val throwable: Throwable) : TransferMainViewState

    data class Content(
        val toolbarState: TransferToolbarView.State,
        val mainButtons: List<ListItem>,
        val isPagerScrollEnabled: Boolean,
        val amount: BigDecimal?,
        val currencySymbol: String,
        val fee: Text?,
        val isCommentVisible: Boolean,
        val tooltipState: TooltipState?,
        val accountsBottomSheet: AccountsBottomSheet?,
    ) : TransferMainViewState

    /** The tooltip over the amount: the check's message. */
    data class TooltipState(val title: Text?, val subtitle: Text?, val icon: TooltipIcon?)
}

/** Who the money goes to, and the button of the form it was chosen with ([fromCircleButton]). */
internal sealed interface TransferSubject {
    val fromCircleButton: TransferButtonEntity?

    data class Phone(val bank: Bank, override val fromCircleButton: TransferButtonEntity?, val inputSource: PhoneInputSource) : TransferSubject {
        data class Bank(val id: String, val phone: String, val title: String, val name: String, val description: String?, val image: ThemedImageUrlEntity?)
    }

    /** To another of the user's accounts ([target]). */
    data class SelfTransfer(val target: AgreementSummaryEntity, val selectedItemId: String?, override val fromCircleButton: TransferButtonEntity?) :
        TransferSubject

    /** From another of the user's accounts ([source]) into the form's one. */
    data class SelfTopup(val source: AgreementSummaryEntity, override val fromCircleButton: TransferButtonEntity?) : TransferSubject

    sealed interface Requisites : TransferSubject {
        val account: String
        val bank: RequisiteBank
        val purpose: String

        data class Legal(
            override val account: String,
            override val bank: RequisiteBank,
            val inn: String,
            val name: String,
            val withVat: Boolean,
            override val purpose: String,
            val description: String?,
            override val fromCircleButton: TransferButtonEntity?
        ) : Requisites

        data class Person(
            override val account: String,
            override val bank: RequisiteBank,
            val firstName: String,
            val lastName: String,
            val middleName: MiddleName,
            override val purpose: String,
            val description: String?,
            override val fromCircleButton: TransferButtonEntity?
        ) : Requisites {
            data class MiddleName(val value: String?, val isMissing: Boolean)
        }
    }
}

/** The bank of a transfer by requisites: its BIC ([id]) and name. */
internal data class RequisiteBank(val id: String, val name: String)

/** The server's check of the transfer as typed: not asked yet, being asked, allowed, or refused with its message. */
internal sealed interface ValidationState {
    object Valid : ValidationState
    data class Pending(val requestId: Long) : ValidationState
    data class Warning(val message: String, val action: Action?) : ValidationState
    data class Error(val message: String, val action: Action?) : ValidationState

    /** A link the tooltip of a check opens. */
    data class Action(val deeplink: String)
}

/** The amount's keyboard gives way to the system one while the comment is edited. */
internal class CommentFocusChangeListener(
    private val fragment: TransferMainFragment,
    private val binding: BankSdkTransferMainBinding,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (fragment.view == null) return
        binding.transferMainKeyboard.isVisible = !hasFocus
    }
}

/** Fades the pages of the receivers' pager in and out as they are swiped. */
internal object MainButtonsPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = 1f - abs(position).coerceAtMost(1f)
    }
}
