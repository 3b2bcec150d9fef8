/*
 * Exposes the shared list diff callback under this screen's package.
 */
package com.yandex.bank.feature.transfer.internal.screens.banks.presentation
typealias ListContentDiffCallback = listcontent.ListContentDiffCallback
