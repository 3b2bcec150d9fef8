/*
 * Reads the light-theme upsale from an Apollo response. The shared helpers read a nested object as
 * a fragment (readPart) and a required string (string). UpsaleFragment gets its link, subscription
 * and tariff parts through readPart, and each part reads its title, url and template, with the
 * tariff adding tariffIds. Parts may be absent, but inside a present part the template and the
 * required fields must be there, or reading throws.
 */
package fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseReader

/** A response object's fragment: read from the object itself once its __typename is there. */
internal val FRAGMENT_FIELD: ResponseField = ResponseField.forFragment("__typename", "__typename", emptyList())

/** The object [name] of this one, null if the response has none, read as one fragment [read]. */
internal fun <T : Any> ResponseReader.readPart(name: String, read: (ResponseReader) -> T): T? =
    readObject(ResponseField.forObject(name, name, null, true, null)) { part -> part.readFragment(FRAGMENT_FIELD, read)!! }

/**
 * The field is marked required, and a null value throws NullPointerException at the non-null
 * assertion.
 */
internal fun ResponseReader.string(name: String): String = readString(ResponseField.forString(name, name, null, false, null))!!

/** The light upsale: the link, subscription or tariff part that the backend offers. */
class UpsaleFragment(val link: Link?, val subscription: Subscription?, val tariff: Tariff?) {
    /**
     * Each part wraps its fragment in a Fragments holder, which callers reach through fragments.
     */
    class Link(val fragments: Fragments) {
        class Fragments(val upsaleLinkFragment: UpsaleLinkFragment)
    }

    class Subscription(val fragments: Fragments) {
        class Fragments(val upsaleSubscriptionFragment: UpsaleSubscriptionFragment)
    }

    class Tariff(val fragments: Fragments) {
        class Fragments(val tariffUpsaleFragment: TariffUpsaleFragment)
    }

    companion object {
        /**
         * A missing part gives null, but a present part missing its title, url or template throws.
         */
        operator fun invoke(reader: ResponseReader) = UpsaleFragment(
            reader.readPart("link") { Link(Link.Fragments(UpsaleLinkFragment(it.string("title"), it.string("url"), UpsaleTemplate(it)))) },
            reader.readPart("subscription") {
                // The subscription reads like the link: title, url and its template.
                Subscription(Subscription.Fragments(UpsaleSubscriptionFragment(it.string("title"), it.string("url"), UpsaleTemplate(it))))
            },
            reader.readPart("tariff") {
                // The list is required and each item is asserted non-null, so a missing list or a
                // null item throws; the list keeps the response's order.
                val tariffIds = it.readList(ResponseField.forList("tariffIds", "tariffIds", null, false, null)) { item -> item.readString()!! }!!.map { it!! }
                Tariff(Tariff.Fragments(TariffUpsaleFragment(it.string("title"), it.string("url"), tariffIds, UpsaleTemplate(it))))
            },
        )
    }
}

/**
 * Title and url are the part's own required strings; the template carries the screen texts.
 */
class UpsaleLinkFragment(val title: String, val url: String, val template: UpsaleTemplate)

class UpsaleSubscriptionFragment(val title: String, val url: String, val template: UpsaleTemplate)

class TariffUpsaleFragment(val title: String, val url: String, val tariffIds: List<String>, val template: UpsaleTemplate)

/** A part's template object. */
class UpsaleTemplate(val fragments: Fragments) {
    class Fragments(val templateFragment: TemplateFragment)

    companion object {
        /**
         * The template is required here: a part without one throws instead of giving null.
         */
        operator fun invoke(part: ResponseReader) = part.readPart("template") { UpsaleTemplate(Fragments(TemplateFragment(it))) }!!
    }
}

/** The upsale screen's texts, benefits and heading image. */
class TemplateFragment(
    val title: String,
    val subtitle: String,
    val offerText: String,
    val additionalOfferText: String?,
    val acceptButtonText: String,
    val rejectButtonText: String,
    val benefits: List<String>,
    val headingImageUrl: String?,
) {
    companion object {
        /**
         * Only additionalOfferText and headingImageUrl may be null; the other strings and the
         * benefits list throw when missing, and benefits keeps the response's order.
         */
        operator fun invoke(reader: ResponseReader) = TemplateFragment(
            reader.string("title"), reader.string("subtitle"), reader.string("offerText"),
            reader.readString(ResponseField.forString("additionalOfferText", "additionalOfferText", null, true, null)),
            reader.string("acceptButtonText"), reader.string("rejectButtonText"),
            reader.readList(ResponseField.forList("benefits", "benefits", null, false, null)) { it.readString()!! }!!.map { it!! },
            reader.readString(ResponseField.forString("headingImageUrl", "headingImageUrl", null, true, null)),
        )
    }
}
