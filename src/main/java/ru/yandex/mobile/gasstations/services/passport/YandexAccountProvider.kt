/*
 * Subclasses the auth sync library's AccountProvider without adding or overriding any members.
 */
package ru.yandex.mobile.gasstations.services.passport

import com.yandex.auth.sync.AccountProvider

class YandexAccountProvider : AccountProvider()
