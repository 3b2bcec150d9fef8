/*
 * Parcelable screen parameters for card issuing: the action to take on success and an application
 * id that may be null.
 */
package com.yandex.bank.feature.card.internal.presentation.cardissue

import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.feature.card.api.SuccessIssueAction

import kotlinx.parcelize.Parcelize

@Parcelize
internal data class CardIssueScreenArguments(
    val issueAction: SuccessIssueAction,
    val applicationId: String?
) : ScreenParams
