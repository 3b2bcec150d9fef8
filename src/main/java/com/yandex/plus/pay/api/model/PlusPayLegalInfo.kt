package com.yandex.plus.pay.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** A legal text whose {{key}} placeholders stand for the items of the same key (links or plain words). */
@Serializable
@Parcelize
public data class PlusPayLegalInfo(val text: String, val items: List<Item>) : Parcelable {

    @Serializable
    public sealed interface Item : Parcelable {
        public val key: String
        public val text: String

        @Serializable
        @Parcelize
        public data class Link(override val key: String, override val text: String, val link: String) : Item

        @Serializable
        @Parcelize
        public data class Text(override val key: String, override val text: String) : Item
    }
}
