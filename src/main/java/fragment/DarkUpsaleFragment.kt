/*
 * Reads the dark-theme upsale from an Apollo response into nested wrappers. The link, subscription
 * and tariff parts are each optional, read through readPart, and each part yields only its
 * template's heading image. Unlike the light upsale, a missing template or image gives null here
 * instead of throwing.
 */
package fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseReader

/** The dark theme's upsale: of each part only its template's dark values. */
class DarkUpsaleFragment(val link: Link?, val subscription: Subscription?, val tariff: Tariff?) {
    /**
     * Each part nests its fragment inside a Fragments holder, and each dark fragment holds only
     * the shared template wrapper.
     */
    class Link(val fragments: Fragments) {
        class Fragments(val darkUpsaleLinkFragment: DarkUpsaleLinkFragment)
    }

    class Subscription(val fragments: Fragments) {
        class Fragments(val darkSubscriptionUpsaleFragment: DarkSubscriptionUpsaleFragment)
    }

    class Tariff(val fragments: Fragments) {
        class Fragments(val darkTariffUpsaleFragment: DarkTariffUpsaleFragment)
    }

    companion object {
        /**
         * Each part is null when the response lacks that object. Inside it, DarkTemplateFragments
         * reads the template object from the part's own reader.
         */
        operator fun invoke(reader: ResponseReader) = DarkUpsaleFragment(
            reader.readPart("link") { Link(Link.Fragments(DarkUpsaleLinkFragment(DarkTemplateFragments(it)))) },
            reader.readPart("subscription") { Subscription(Subscription.Fragments(DarkSubscriptionUpsaleFragment(DarkTemplateFragments(it)))) },
            reader.readPart("tariff") { Tariff(Tariff.Fragments(DarkTariffUpsaleFragment(DarkTemplateFragments(it)))) },
        )
    }
}

class DarkUpsaleLinkFragment(val fragments: DarkTemplateFragments)

class DarkSubscriptionUpsaleFragment(val fragments: DarkTemplateFragments)

class DarkTariffUpsaleFragment(val fragments: DarkTemplateFragments)

/** A dark part's template object, none if the part has none. */
class DarkTemplateFragments(val templateHolder: TemplateHolder?) {
    class TemplateHolder(val darkTemplateFragment: DarkTemplateFragment)

    companion object {
        /**
         * A missing template object gives a null templateHolder rather than an error.
         */
        operator fun invoke(part: ResponseReader) = DarkTemplateFragments(part.readPart("template") { TemplateHolder(DarkTemplateFragment(it)) })
    }
}

/** The template's values that differ in the dark theme. */
class DarkTemplateFragment(val headingImageUrl: String?) {
    companion object {
        /**
         * The true argument marks the field optional, so a missing or null headingImageUrl reads
         * as null.
         */
        operator fun invoke(reader: ResponseReader) =
            DarkTemplateFragment(reader.readString(ResponseField.forString("headingImageUrl", "headingImageUrl", null, true, null)))
    }
}
