/*
 * Exception signalling that the AM token is empty.
 */
package com.yandex.bank.sdk.api.exceptions

class NotAuthorizedException : RuntimeException("AM token is empty")
