package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

/**
 * Домен строки таблицы в чеке.
 *
 * @property title Заголовок элемента чека.
 */
data class BillItem(
    val title: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val type: BillItemType = BillItemType.Default
) : Serializable
