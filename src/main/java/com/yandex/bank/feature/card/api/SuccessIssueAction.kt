package com.yandex.bank.feature.card.api

/** What the card-issue screen does once the card is issued. */
enum class SuccessIssueAction {
    /** Leaves the screen, back to where issuing started. */
    CLOSE
}
