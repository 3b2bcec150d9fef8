/*
 * Builds this activity's screen component lazily, binding the activity and the theme provider
 * taken from the bank component holder's component.
 */
package ru.elranor.bank.di

import component.ComponentBuilder
import component.YandexBankComponent
import bankholder.BankComponentHolder
import ru.elranor.bank.ui.YandexBankSdkActivity

internal fun YandexBankSdkActivity.buildYandexBankComponent(): Lazy<YandexBankComponent> = lazy {
    ComponentBuilder()
        .activity(this)
        .themeProvider(BankComponentHolder.component.themeProvider())
        .build()
}
