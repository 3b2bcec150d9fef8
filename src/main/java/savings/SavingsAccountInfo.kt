/*
 * Holds the immutable models a savings account screen is drawn from. SavingsAccountInfoEntity
 * gathers the account's texts, money amounts, buttons, widgets and themes, and each nested type
 * covers one part of that. The widgets form a closed set of variants under
 * CommunicationFullScreenInfoBinding, so a when over them can be exhaustive, and each variant
 * carries a layoutId. The themes are a list of Router entries, each with a selected flag and its
 * own set of colours.
 */
package savings

import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.feature.savings.internal.entities.AccountType
import com.yandex.bank.feature.savings.internal.entities.SavingsAccountButtonEntity
import divdata.BankDivData

/** One savings account as its screen shows it. */
internal data class SavingsAccountInfoEntity(
    val title: String,
    val subtitle: String?,
    val accountType: AccountType?,
    val interest: MoneyEntity,
    val interestHint: String?,
    val interestLocked: Boolean,
    val interestPaymentTerm: String?,
    val target: MoneyEntity?,
    val balance: MoneyEntity,
    val supportUrl: String?,
    val buttonGroup: DefaultUiCameraModeViewImpl?,
    val widgets: List<CommunicationFullScreenInfoBinding>,
    val themes: List<Router>,
    val agreementId: String?,
)

/** The account's two buttons. */
internal data class DefaultUiCameraModeViewImpl(val primary: SavingsAccountButtonEntity, val secondary: SavingsAccountButtonEntity?)

/**
 * A button of a DocumentsWidget: a themed icon, a title and an action string, none of them
 * nullable.
 */
internal data class DocumentButtonEntity(val iconUrl: ThemedImageUrlEntity, val title: String, val action: String)

/** One colour theme the account may take. */
internal data class Router(
    val index: String,
    val selected: Boolean,
    val backgroundColor: ColorModel,
    val backgroundImage: ThemedImageUrlEntity?,
    val firstButtonTextColor: ColorModel,
    val firstButtonSubtitleTextColor: ColorModel?,
    val firstButtonBackgroundColor: ColorModel,
    val secondButtonTextColor: ColorModel,
    val secondButtonSubtitleTextColor: ColorModel?,
    val secondButtonBackgroundColor: ColorModel,
    val balanceTextColor: ColorModel,
    val pillBackgroundColor: ColorModel,
    val pillTextColor: ColorModel,
    val interestMonthBackgroundColor: ColorModel,
    val targetTextColor: ColorModel,
)

/** A widget of the account's screen. */
internal sealed interface CommunicationFullScreenInfoBinding {
    /**
     * Carries div data that has already been parsed, kept with its layout id.
     */
    data class DivkitWidget(val layoutId: String, val divParseResult: BankDivData) : CommunicationFullScreenInfoBinding

    /**
     * Keeps the periods in the order the list gives them. The title may be null.
     */
    data class IncomeWidget(val layoutId: String, val title: String?, val periods: List<Period>) : CommunicationFullScreenInfoBinding {
        /**
         * The progress bounds are kept as given, and the year strings and dateCurrent may be null.
         */
        data class Period(
            val rate: String,
            val progressEnd: Float,
            val progressStart: Float,
            val startDate: String,
            val startYear: String?,
            val endDate: String,
            val endYear: String?,
            val dates: List<Date>,
            val dateCurrent: String?,
            val showLock: Boolean,
            val interactive: Boolean,
        )

        /**
         * A date and its amount, both kept as display strings.
         */
        data class Date(val date: String, val amount: String)
    }

    data class DocumentsWidget(val layoutId: String, val title: String?, val buttons: List<DocumentButtonEntity>) :
        CommunicationFullScreenInfoBinding

    /**
     * The title and action may be null. Each Button is a plain label and value pair.
     */
    data class DetailsDataWidget(val layoutId: String, val title: String?, val action: String?, val buttons: List<Button>) :
        CommunicationFullScreenInfoBinding {
        data class Button(val label: String, val value: String)
    }

    /**
     * Unlike most widgets, both title and action are required here. Only the icon may be null.
     */
    data class CloseAccountWidget(val layoutId: String, val title: String, val action: String, val themedIcon: ThemedImageUrlEntity?) :
        CommunicationFullScreenInfoBinding

    /**
     * The total has its own text colour, which may be null. The data list holds the Month entries.
     */
    data class InterestDataWidget(
        val layoutId: String,
        val title: String,
        val subtitle: String?,
        val total: MoneyEntity,
        val totalTextColor: ColorModel?,
        val action: String?,
        val data: List<Month>,
    ) : CommunicationFullScreenInfoBinding {
        /**
         * Each of the month's colours may be null, independently of the others.
         */
        data class Month(
            val month: String,
            val money: MoneyEntity,
            val textColor: ColorModel?,
            val amountColor: ColorModel?,
            val backgroundColor: ColorModel?,
        )
    }
}
