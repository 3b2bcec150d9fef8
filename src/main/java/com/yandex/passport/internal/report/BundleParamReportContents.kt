package com.yandex.passport.internal.report

import android.os.Bundle

/**
 * Форматирует запись bundle в виде 'ключ': 'значение'
 */
internal class BundleParamReportContents(
    private val bundle: Bundle
) : (String) -> String {

    override fun invoke(key: String): String {
        // Bundle.get reads values of any type; a missing key prints 'null'.
        @Suppress("DEPRECATION")
        return "'$key': '${bundle.get(key)}'"
    }
}
