/*
 * Moshi types for the savings endpoints' JSON, each with a generated adapter. While reading, a
 * property with a Kotlin default may be missing and takes that default, and a nullable one without
 * a default becomes null. A non-null one without a default must be present, or the whole response
 * fails to parse, even when it sits deep in a nested widget or theme. The enums carry no Json
 * names, so their values must match the constant names exactly.
 */
package com.yandex.bank.feature.savings.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.adapters.RawJsonString
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.data.network.dto.Themes

/** The savings dashboard: its header, the account cells and the div widgets in [layout] order. */
@JsonClass(generateAdapter = true)
internal data class DashboardDataResponse(
    @Json(name = "icon") val icon: Themes<String?>,
    @Json(name = "title") val title: String,
    @Json(name = "total_balance") val totalBalance: Money,
    @Json(name = "interest_hints") val interestHints: List<InterestHintDto> = emptyList(),
    @Json(name = "savings_accounts_info") val savingsAccountsInfo: SavingsAccountsInfoResponse,
    @Json(name = "layout") val layout: List<String> = emptyList(),
    @Json(name = "divkit_widgets") val divkitWidgets: List<DivkitWidgetDto> = emptyList(),
    @Json(name = "support_url") val supportUrl: String?,
)

@JsonClass(generateAdapter = true)

internal data class InterestHintDto(@Json(name = "text") val text: String) {
    fun toDomain() = text
}

/**
 * The account cells keep the server's order. An empty list is valid, but the key itself is
 * required, having no default.
 */
@JsonClass(generateAdapter = true)

internal data class SavingsAccountsInfoResponse(@Json(name = "account_cells") val accountCells: List<SavingsCellResponse>)

/** One dashboard cell: the first section present says which. */
@JsonClass(generateAdapter = true)
data class SavingsCellResponse(
    @Json(name = "opening_account_info") val openingAccountInfo: OpeningAccountInfo? = null,
    @Json(name = "create_account_info") val createAccountInfoResponse: CreateAccountInfo? = null,
    @Json(name = "existing_account_info") val existingAccountInfo: AccountInfoDto? = null,
    @Json(name = "no_accounts_info") val noAccountsInfo: NoAccountsInfo? = null,
    @Json(name = "closing_account_info") val closingAccountInfo: AccountInfoDto? = null,
) {
    /**
     * A cell for an account still opening. mainText and action are required, while the title,
     * colours and background may be missing; image is required as a key, though its themed values
     * may be null.
     */
    @JsonClass(generateAdapter = true)
    data class OpeningAccountInfo(
        @Json(name = "title_text") val titleText: String?,
        @Json(name = "main_text") val mainText: String,
        @Json(name = "action") val action: String,
        @Json(name = "image") val image: Themes<String?>,
        @Json(name = "card_background") val cardBackground: Themes<String>?,
        @Json(name = "title_text_color") val titleTextColor: Themes<String>?,
        @Json(name = "main_text_color") val mainTextColor: Themes<String>?,
        @Json(name = "background_image") val backgroundImage: Themes<String>?,
    )

    /**
     * A cell that offers to create an account. It follows the same pattern as the opening cell,
     * with cellImage in place of image and no title.
     */
    @JsonClass(generateAdapter = true)

    data class CreateAccountInfo(
        @Json(name = "main_text") val mainText: String,
        @Json(name = "action") val action: String,
        @Json(name = "cell_image") val cellImage: Themes<String?>,
        @Json(name = "card_background") val cardBackground: Themes<String>?,
        @Json(name = "main_text_color") val mainTextColor: Themes<String>?,
        @Json(name = "background_image") val backgroundImage: Themes<String>?,
    )

    /**
     * Used for both existing and closing cells. balance and interest are required Money, and
     * target may be missing. accountType is read as a plain String rather than AccountTypeDto, so
     * an unknown value does not fail the dashboard.
     */
    @JsonClass(generateAdapter = true)

    data class AccountInfoDto(
        @Json(name = "agreement_id") val agreementId: String,
        @Json(name = "title") val title: String,
        @Json(name = "subtitle") val subtitle: String?,
        @Json(name = "balance") val balance: Money,
        @Json(name = "interest") val interest: Money,
        @Json(name = "target") val target: Money?,
        @Json(name = "action") val action: String,
        @Json(name = "card_background") val cardBackground: Themes<String>?,
        @Json(name = "balance_text_color") val balanceTextColor: Themes<String>?,
        @Json(name = "interest_text_color") val interestTextColor: Themes<String>?,
        @Json(name = "interest_background") val interestBackground: Themes<String>?,
        @Json(name = "title_text_color") val titleTextColor: Themes<String>?,
        @Json(name = "subtitle_text_color") val subtitleTextColor: Themes<String>?,
        @Json(name = "background_image") val backgroundImage: Themes<String>?,
        /** DEPOSIT or SAVINGS. */
        @Json(name = "account_type") val accountType: String? = null,
    )

    /**
     * A cell for a user with no accounts: title, buttonText, action and the image key are
     * required, and description may be missing.
     */
    @JsonClass(generateAdapter = true)

    data class NoAccountsInfo(
        @Json(name = "image") val image: Themes<String?>,
        @Json(name = "title") val title: String,
        @Json(name = "description") val description: String?,
        @Json(name = "button_text") val buttonText: String,
        @Json(name = "action") val action: String,
    )
}

/**
 * toDivkitDashboardItem passes divData to BankDivParser and drops the widget when it cannot be
 * parsed. layoutId is the name the owning layout list refers to.
 */
@JsonClass(generateAdapter = true)

internal data class DivkitWidgetDto(
    @Json(name = "layout_id") val layoutId: String,
    @RawJsonString @Json(name = "div_data") val divData: String,
)

/**
 * Names the one account to read by its agreement id; the same id names the account in settings and
 * closing requests.
 */
@JsonClass(generateAdapter = true)

internal data class SavingsAccountInfoRequest(@Json(name = "agreement_id") val agreementId: String)

/** One savings account's screen: its figures, buttons, widgets in [layout] order and colour themes. */
@JsonClass(generateAdapter = true)
internal data class SavingsAccountInfoResponse(
    @Json(name = "title") val title: String,
    @Json(name = "subtitle") val subtitle: String?,
    @Json(name = "account_type") val accountType: AccountTypeDto?,
    @Json(name = "interest") val interest: Money,
    @Json(name = "interest_hint") val interestHint: String?,
    @Json(name = "interest_locked") val interestLocked: Boolean?,
    @Json(name = "interest_payment_term") val interestPaymentTerm: String?,
    @Json(name = "target") val target: Money?,
    @Json(name = "balance") val balance: Money,
    @Json(name = "support_url") val supportUrl: String?,
    @Json(name = "button_group") val buttonGroup: ButtonGroupDto?,
    @Json(name = "layout") val layout: List<String> = emptyList(),
    @Json(name = "income_widget") val incomeWidget: IncomeWidgetDto? = null,
    @Json(name = "documents_widget") val documentsWidget: DocumentsWidgetDto? = null,
    @Json(name = "details_data_widget") val detailsDataWidget: DetailsDataWidgetDto? = null,
    @Json(name = "close_account_widget") val closeAccountWidget: CloseAccountWidgetDto? = null,
    @Json(name = "interest_data_widget") val interestDataWidget: InterestDataWidgetDto? = null,
    @Json(name = "divkit_widgets") val divkitWidgets: List<DivkitWidgetDto> = emptyList(),
    @Json(name = "themes") val themes: List<ThemeDto> = emptyList(),
    @Json(name = "selected_theme_id") val selectedThemeId: String?,
)

/**
 * Read through Moshi's enum adapter, so any value other than DEPOSIT or SAVINGS fails the account
 * response, while a missing or null one is allowed.
 */
internal enum class AccountTypeDto { DEPOSIT, SAVINGS }

/**
 * The group itself is optional in the account response, but firstButton is required whenever a
 * group is sent; secondButton may be missing.
 */
@JsonClass(generateAdapter = true)

internal data class ButtonGroupDto(
    @Json(name = "first_button") val firstButton: AccountActionButtonDto,
    @Json(name = "second_button") val secondButton: AccountActionButtonDto?,
)

/**
 * A null action makes the button's tap do nothing, since the view model's onAction ignores null.
 */
@JsonClass(generateAdapter = true)

internal data class AccountActionButtonDto(
    @Json(name = "text") val text: String,
    @Json(name = "action") val action: String?,
    @Json(name = "status") val status: Status?,
    @Json(name = "subtitle") val subtitle: String?,
) {
    /**
     * LOCKED is the only known status. Any other string fails parsing, while a missing status
     * reads as null.
     */
    enum class Status { LOCKED }
}

/**
 * A widget of income over periods; periods is required and may be empty.
 */
@JsonClass(generateAdapter = true)

internal data class IncomeWidgetDto(
    @Json(name = "layout_id") val layoutId: String,
    @Json(name = "title") val title: String?,
    @Json(name = "periods") val periods: List<Period>,
) {
    /**
     * progressStart and progressEnd are plain floats, not checked here against any range. Rates
     * and dates stay strings, and showLock and interactive must both be present.
     */
    @JsonClass(generateAdapter = true)
    data class Period(
        @Json(name = "rate") val rate: String,
        @Json(name = "progress_start") val progressStart: Float,
        @Json(name = "progress_end") val progressEnd: Float,
        @Json(name = "start_date") val startDate: String,
        @Json(name = "start_year") val startYear: String?,
        @Json(name = "end_date") val endDate: String,
        @Json(name = "end_year") val endYear: String?,
        @Json(name = "dates") val dates: List<Date>,
        @Json(name = "date_current") val dateCurrent: String?,
        @Json(name = "show_lock") val showLock: Boolean,
        @Json(name = "interactive") val interactive: Boolean,
    )

    /**
     * One dated amount; both values are kept as strings, and nothing here parses them.
     */
    @JsonClass(generateAdapter = true)

    data class Date(@Json(name = "date") val date: String, @Json(name = "amount") val amount: String)
}

/**
 * A list of document buttons under an optional title.
 */
@JsonClass(generateAdapter = true)

internal data class DocumentsWidgetDto(
    @Json(name = "layout_id") val layoutId: String,
    @Json(name = "title") val title: String?,
    @Json(name = "buttons") val buttons: List<Button>,
) {
    /**
     * Each button needs a title and an action, and its icon may be missing. In the account screen,
     * a tap passes the action to the view model's onAction.
     */
    @JsonClass(generateAdapter = true)
    data class Button(@Json(name = "icon") val icon: Themes<String>?, @Json(name = "title") val title: String, @Json(name = "action") val action: String)
}

/**
 * Label-value rows under a title. The widget's own action is what
 * SavingsAccountViewModel.onWidgetClick opens when the title is tapped, found by layoutId.
 */
@JsonClass(generateAdapter = true)

internal data class DetailsDataWidgetDto(
    @Json(name = "layout_id") val layoutId: String,
    @Json(name = "title") val title: String?,
    @Json(name = "action") val action: String?,
    @Json(name = "buttons") val buttons: List<Button>,
) {
    /**
     * One row of a label and its value, both required.
     */
    @JsonClass(generateAdapter = true)
    data class Button(@Json(name = "label") val label: String, @Json(name = "value") val value: String)
}

/**
 * Every field but the icon is required, so a close widget without an action fails the whole
 * account response.
 */
@JsonClass(generateAdapter = true)

internal data class CloseAccountWidgetDto(
    @Json(name = "layout_id") val layoutId: String,
    @Json(name = "title") val title: String,
    @Json(name = "action") val action: String,
    @Json(name = "icon") val icon: Themes<String>?,
)

/**
 * Interest earned: total is required, as are the month list and each month's text and amount; the
 * action may be missing.
 */
@JsonClass(generateAdapter = true)

internal data class InterestDataWidgetDto(
    @Json(name = "layout_id") val layoutId: String,
    @Json(name = "title") val title: String,
    @Json(name = "subtitle") val subtitle: String?,
    @Json(name = "total") val total: Money,
    @Json(name = "total_text_color") val totalTextColor: Themes<String>?,
    @Json(name = "action") val action: String?,
    @Json(name = "data") val data: List<Month>,
) {
    /**
     * One month's row; its three colours may each be missing.
     */
    @JsonClass(generateAdapter = true)
    data class Month(
        @Json(name = "text") val text: String,
        @Json(name = "amount") val amount: Money,
        @Json(name = "text_color") val textColor: Themes<String>?,
        @Json(name = "amount_color") val amountColor: Themes<String>?,
        @Json(name = "background_color") val backgroundColor: Themes<String>?,
    )
}

/**
 * A colour theme for the account screen. All colours except the background image and the two
 * button subtitle colours are required, so a theme missing one fails the account response.
 */
@JsonClass(generateAdapter = true)

internal data class ThemeDto(
    @Json(name = "id") val id: String,
    @Json(name = "background_color") val backgroundColor: Themes<String>,
    @Json(name = "background_image") val backgroundImage: Themes<String>?,
    @Json(name = "balance_text_color") val balanceTextColor: Themes<String>,
    @Json(name = "interest_pill_text_color") val interestPillTextColor: Themes<String>,
    @Json(name = "interest_pill_background_color") val interestPillBackgroundColor: Themes<String>,
    @Json(name = "interest_month_background_color") val interestMonthBackgroundColor: Themes<String>,
    @Json(name = "first_button_text_color") val firstButtonTextColor: Themes<String>,
    @Json(name = "first_button_subtitle_color") val firstButtonSubtitleColor: Themes<String>?,
    @Json(name = "first_button_background_color") val firstButtonBackgroundColor: Themes<String>,
    @Json(name = "second_button_text_color") val secondButtonTextColor: Themes<String>,
    @Json(name = "second_button_subtitle_color") val secondButtonSubtitleColor: Themes<String>?,
    @Json(name = "second_button_background_color") val secondButtonBackgroundColor: Themes<String>,
    @Json(name = "target_text_color") val targetTextColor: Themes<String>,
)

/** An account's settings to change; absent ones stay. */
@JsonClass(generateAdapter = true)
internal data class SavingsAccountSettingsRequest(
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "name") val name: String?,
    @Json(name = "color_palette") val colorPalette: String?,
    @Json(name = "goal") val goal: SavingsAccountGoalDto?,
    @Json(name = "delete_goal") val deleteGoal: Boolean?,
    @Json(name = "frozen") val frozen: Boolean?,
)

/**
 * Both parts may be null, so a goal can carry only a title or only a target. With Moshi's default
 * writer, a null field is left out of the request.
 */
@JsonClass(generateAdapter = true)

internal data class SavingsAccountGoalDto(@Json(name = "target") val target: Money?, @Json(name = "title") val title: String?)

/** The settings' answer: an error when they were refused. */
@JsonClass(generateAdapter = true)
internal data class SavingsAccountSettingsResponse(@Json(name = "error") val error: Error?) {
    // Present only when the server refused the change, and its message may still be null.
    @JsonClass(generateAdapter = true)
    data class Error(@Json(name = "message") val message: String?)
}

/**
 * Names the account to close; the call also sends an optional idempotency token as a header.
 */
@JsonClass(generateAdapter = true)

internal data class SavingsAccountClosingRequest(@Json(name = "agreement_id") val agreementId: String)

/**
 * Only request_id is read from the closing answer, and it must be present.
 */
@JsonClass(generateAdapter = true)

internal data class SavingsAccountClosingResponse(@Json(name = "request_id") val requestId: String)

/**
 * The opening's state. request_id and request_status are required, while the texts, support link
 * and agreement id may be missing.
 */
@JsonClass(generateAdapter = true)

internal data class SavingsAccountOpeningStatusResponse(
    @Json(name = "request_id") val requestId: String,
    @Json(name = "request_status") val requestStatus: Status,
    @Json(name = "status_title") val statusTitle: String?,
    @Json(name = "status_description") val statusDescription: String?,
    @Json(name = "support_url") val supportUrl: String?,
    @Json(name = "agreement_id") val agreementId: String?,
) {
    /**
     * These names differ from SavingsAccountCreationStatusEntity.Status, which also has TIMEOUT,
     * so that entity cannot be filled by name. Any other status value fails parsing.
     */
    enum class Status { SUCCESS, IN_PROGRESS, FAILED }
}
