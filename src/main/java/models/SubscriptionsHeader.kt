package models

/** The head of the subscriptions list. */
data class SubscriptionsHeader(val title: String, val description: String?)
