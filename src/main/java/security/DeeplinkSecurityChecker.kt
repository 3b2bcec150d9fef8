package security

import urlsecurity.UrlSecurityChecker

/** Checks the links that deep links carry with the web views' link checker. */
internal class DeeplinkSecurityChecker(private val urlSecurityChecker: UrlSecurityChecker) : PlusSubscriptionState
