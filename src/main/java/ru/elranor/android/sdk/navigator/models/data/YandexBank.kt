/*
 * Serializable card model in which every field is nullable, so callers must handle missing values.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class YandexBank(val cardId: String?, val canAdd: Boolean?, val title: String?, val subscription: String?, val iconUrl: String?) :
    Serializable
