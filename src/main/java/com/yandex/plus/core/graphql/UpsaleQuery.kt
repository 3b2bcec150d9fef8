/*
 * Builds the Apollo query that asks for the upsale twice with the same arguments: once as upsale,
 * with every template text, and once as darkUpsale, with only the heading image. target is always
 * sent, while the other three Inputs are sent only when defined. responseFieldMapper reads both
 * fields by their position in Data.FIELDS and passes each to its reader. The results are wrapped
 * in Upsale and DarkUpsale, whose Fragments hold the parsed fragment. ReadQuery supplies the
 * request and the parsing around QUERY_DOCUMENT.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.yandex.plus.core.graphql.internal.ReadQuery
import fragment.DarkUpsaleFragment
import fragment.UpsaleFragment
import geolocation.GeoLocationInput
import type.PLATFORM
import type.PurchasedSubscriptionInput

/** The upsale offered for [target] after [purchasedSubscription], in the light and the dark theme. */
class UpsaleQuery(
    val target: String,
    val platform: Input<PLATFORM>,
    val region: Input<GeoLocationInput>,
    val purchasedSubscription: Input<PurchasedSubscriptionInput>,
) : ReadQuery<UpsaleQuery.Data>(QUERY_DOCUMENT, "Upsale") {

    /**
     * Both fields are non-optional, and the mapper requires both of them.
     */
    class Data(val upsale: Upsale, val darkUpsale: DarkUpsale) : Operation.Data {
        /**
         * Throws when called, so this data is only read from a response.
         */
        override fun marshaller(): ResponseFieldMarshaller = throw UnsupportedOperationException("UpsaleQuery.Data is only read")

        /**
         * Written out because Data is not a data class and would otherwise print as an identity
         * hash.
         */
        override fun toString(): String = "Data(upsale=$upsale, darkUpsale=$darkUpsale)"

        companion object {
            /**
             * Each of the four arguments points to the variable of the same name; both top-level
             * fields share this map because the document passes them identical arguments.
             */
            private val ARGUMENTS = listOf("target", "platform", "region", "purchasedSubscription")
                .associateWith { mapOf("kind" to "Variable", "variableName" to it) }
            /**
             * Order matters: responseFieldMapper reads index 0 as upsale and index 1 as
             * darkUpsale.
             */
            val FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("upsale", "upsale", ARGUMENTS, false, null),
                ResponseField.forObject("darkUpsale", "darkUpsale", ARGUMENTS, false, null),
            )
        }
    }

    class Upsale(val typename: String, val fragments: Fragments) {
        class Fragments(val upsaleFragment: UpsaleFragment) {
            companion object {
                /**
                 * The fragment entry is keyed on __typename and has an empty condition list.
                 */
                val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", emptyList()))
            }
        }

        companion object {
            /**
             * Reads the concrete type name stored in typename.
             */
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null))
        }
    }

    /**
     * Same shape as Upsale, but by the document its fragment selects only the dark template's
     * headingImageUrl.
     */
    class DarkUpsale(val typename: String, val fragments: Fragments) {
        class Fragments(val darkUpsaleFragment: DarkUpsaleFragment) {
            companion object {
                val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", emptyList()))
            }
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null))
        }
    }

    private val variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> = buildMap {
            // target is String! in the document, so it is put unconditionally; the others follow
            // the defined rule, and a defined null is still sent as null.
            put("target", target)
            if (platform.defined) put("platform", platform.value)
            if (region.defined) put("region", region.value)
            if (purchasedSubscription.defined) put("purchasedSubscription", purchasedSubscription.value)
        }

        override fun marshaller() = InputFieldMarshaller { writer ->
            writer.writeString("target", target)
            // PLATFORM goes out as the name string of its enum constant.
            if (platform.defined) writer.writeString("platform", platform.value?.name)
            // Input objects write themselves through their own marshallers; a defined null writes
            // a null object.
            if (region.defined) writer.writeObject("region", region.value?.marshaller())
            if (purchasedSubscription.defined) writer.writeObject("purchasedSubscription", purchasedSubscription.value?.marshaller())
        }
    }

    override fun variables(): Operation.Variables = variables

    /**
     * Both reads use !!, so a response lacking either upsale or darkUpsale fails with a
     * NullPointerException instead of giving partial Data.
     */
    override fun responseFieldMapper() = ResponseFieldMapper { reader ->
        Data(
            reader.readObject(Data.FIELDS[0], UpsaleDataUpsaleReader)!!,
            reader.readObject(Data.FIELDS[1], UpsaleDataDarkUpsaleReader)!!,
        )
    }

    /**
     * An undefined Input prints as null here, the same as a defined null.
     */
    override fun toString(): String = "UpsaleQuery(target=$target, platform=${platform.value}, region=${region.value}, purchasedSubscription=${purchasedSubscription.value})"

    companion object {
        /**
         * Shared selection for the three light fragments, each of which pulls the full
         * TemplateFragment.
         */
        private const val TEMPLATE = "template { __typename ...TemplateFragment }"
        /**
         * Carries its own braces because it is the whole body of each dark fragment, e.g. fragment
         * DarkUpsaleLinkFragment on UpsaleLink { template { __typename ...DarkTemplateFragment }
         * }.
         */
        private const val DARK_TEMPLATE = "{ template { __typename ...DarkTemplateFragment } }"

        /**
         * Both top-level fields take the same four variables; the light branch reaches every
         * template text and the dark branch only headingImageUrl. Minified once when the companion
         * loads.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query Upsale(\$target: String!, \$platform: PLATFORM, \$region: GeoLocationInput, " +
                "\$purchasedSubscription: PurchasedSubscriptionInput) {\n" +
                "  upsale(target: \$target, platform: \$platform, region: \$region, purchasedSubscription: \$purchasedSubscription) " +
                "{ __typename ...UpsaleFragment }\n" +
                "  darkUpsale(target: \$target, platform: \$platform, region: \$region, purchasedSubscription: \$purchasedSubscription) " +
                "{ __typename ...DarkUpsaleFragment }\n" +
                "}\n" +
                "fragment UpsaleFragment on Upsale { link { __typename ...UpsaleLinkFragment } " +
                "subscription { __typename ...UpsaleSubscriptionFragment } tariff { __typename ...TariffUpsaleFragment } }\n" +
                "fragment UpsaleLinkFragment on UpsaleLink { title url $TEMPLATE }\n" +
                "fragment UpsaleSubscriptionFragment on UpsaleSubscription { title url $TEMPLATE }\n" +
                "fragment TariffUpsaleFragment on UpsaleTariff { title url tariffIds $TEMPLATE }\n" +
                "fragment TemplateFragment on UpsaleTemplate " +
                "{ title subtitle offerText additionalOfferText acceptButtonText rejectButtonText benefits headingImageUrl }\n" +
                "fragment DarkUpsaleFragment on Upsale { link { __typename ...DarkUpsaleLinkFragment } " +
                "subscription { __typename ...DarkSubscriptionUpsaleFragment } tariff { __typename ...DarkTariffUpsaleFragment } }\n" +
                "fragment DarkUpsaleLinkFragment on UpsaleLink $DARK_TEMPLATE\n" +
                "fragment DarkSubscriptionUpsaleFragment on UpsaleSubscription $DARK_TEMPLATE\n" +
                "fragment DarkTariffUpsaleFragment on UpsaleTariff $DARK_TEMPLATE\n" +
                "fragment DarkTemplateFragment on UpsaleTemplate { headingImageUrl }"
        )
    }
}
