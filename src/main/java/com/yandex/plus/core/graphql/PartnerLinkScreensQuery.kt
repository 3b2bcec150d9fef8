/*
 * Defines a GraphQL query that sends a language and a list of option names and receives a list of
 * partner-link screen descriptions. The query object supplies the request text, its variables
 * (serialized by VariablesWriter) and the parse entry points. Parsing goes through
 * SimpleOperationResponseParser, which builds Data with the mapper from responseFieldMapper; that
 * mapper uses PartnerLinkScreensReader, ScreensListReader and ScreenReader to fill Data, then
 * PartnerLinkScreens, then Screen2. Each response class pairs a FIELDS array with a marshaller
 * that writes the same fields back in the same order, and compares by value. The selection set in
 * QUERY_DOCUMENT, the FIELDS arrays and the index-based reads must stay aligned, or values land in
 * the wrong properties.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.apollographql.apollo.api.Response
import okio.Buffer
import okio.BufferedSource
import kotlin.jvm.Transient
import okio.ByteString

/**
 * language is untyped here and reaches the request only through the custom-scalar write in
 * VariablesWriter, so the forms it accepts depend on that adapter; its own equals and hashCode
 * decide the query's equality.
 */
class PartnerLinkScreensQuery(
    val language: Any,
    val optionNames: List<String>
) : Query<PartnerLinkScreensQuery.Data, PartnerLinkScreensQuery.Data, Operation.Variables> {

    /**
     * Each call returns a new mapper; PartnerLinkScreensDataMapper holds no state, so sharing one would also work.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> =
        PartnerLinkScreensDataMapper()

    override fun toString(): String =
        "PartnerLinkScreensQuery(language=$language, optionNames=$optionNames)"

    /**
     * Response root. partnerLinkScreens is non-null here because PartnerLinkScreensDataMapper throws when the server
     * sends it as null.
     */
    class Data(val partnerLinkScreens: PartnerLinkScreens) : Operation.Data {

        /**
         * Writes the nested object under the same FIELDS[0] descriptor the mapper reads, so the
         * written shape mirrors the parsed one.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(FIELDS[0], partnerLinkScreens.marshaller())
        }

        override fun toString(): String =
            "Data(" +
                    "partnerLinkScreens=$partnerLinkScreens" +
                    ")"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is Data) return false

            if (partnerLinkScreens != other.partnerLinkScreens) return false

            return true
        }

        override fun hashCode(): Int =
            partnerLinkScreens.hashCode()

        companion object {

            // The single root field; its argument map builds input: {language, optionNames} from
            // variables referenced by name, so these variableName strings must match the keys from
            // variables.valueMap() and the names VariablesWriter writes. The false flag marks the
            // field as non-optional.
            val FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject(
                    "partnerLinkScreens",
                    "partnerLinkScreens",
                    mapOf(
                        "input" to mapOf(
                            "language" to mapOf(
                                "kind" to "Variable",
                                "variableName" to "language"
                            ),
                            "optionNames" to mapOf(
                                "kind" to "Variable",
                                "variableName" to "optionNames"
                            )
                        )
                    ),
                    false,
                    null
                )
            )
        }
    }

    /**
     * Middle level of the response: the server-side type name plus the list of screens.
     */
    class PartnerLinkScreens(
        val typename: String,
        val screens: List<Screen2?>
    ) {

        /**
         * Writes typename, then screens, in the same order as FIELDS.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(FIELDS[0], typename)
            // items may be null, in which case nothing is written; null entries are passed on as
            // null objects rather than dropped, so list positions are kept.
            writer.writeList(FIELDS[1], screens) { items, itemWriter ->
                items?.forEach { itemWriter.writeObject(it?.marshaller()) }
            }
        }

        override fun toString(): String =
            "PartnerLinkScreens(" +
                    "__typename=$typename, " +
                    "screens=$screens" +
                    ")"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is PartnerLinkScreens) return false

            if (typename != other.typename) return false

            if (screens != other.screens) return false

            return true
        }

        /**
         * Example: a typename hash of 5 and a screens hash of 7 give 31*5+7 = 162.
         */
        override fun hashCode(): Int =
            31 * typename.hashCode() +
                    screens.hashCode()

        companion object {

            // Index 0 is the type name and index 1 the screens list; PartnerLinkScreensReader and
            // marshaller address them by these indexes.
            val FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forList(
                    "screens",
                    "screens",
                    null,
                    false,
                    null
                )
            )
        }
    }

    /**
     * One partner-link screen, with texts, light and dark variants of the colors and icons, and a
     * linked flag; ScreenReader fills every property and rejects nulls.
     */
    class Screen2(
        val typename: String,
        val buttonText: String,
        val darkButtonColor: String,
        val darkButtonTextColor: String,
        val darkIconUrl: String,
        val lightButtonColor: String,
        val lightButtonTextColor: String,
        val lightIconUrl: String,
        val linked: Boolean,
        val optionId: String,
        val partnerUrl: String,
        val skipText: String,
        val subtitle: String,
        val title: String
    ) {

        /**
         * The first list maps positions 0..7 to FIELDS[0..7], so its order must match FIELDS
         * exactly; a swap would write one value under another field's name.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            listOf(typename, buttonText, darkButtonColor, darkButtonTextColor, darkIconUrl, lightButtonColor,
                lightButtonTextColor, lightIconUrl).forEachIndexed { i, value -> writer.writeString(FIELDS[i], value) }
            // linked is the only boolean, sitting at FIELDS[8] between the two runs of strings.
            writer.writeBoolean(FIELDS[8], linked)
            // Offset 9 continues after the boolean: optionId at i=0 goes to FIELDS[9] and title at
            // i=4 goes to FIELDS[13].
            listOf(optionId, partnerUrl, skipText, subtitle, title)
                .forEachIndexed { i, value -> writer.writeString(FIELDS[9 + i], value) }
        }

        override fun toString(): String =
            "Screen(" +
                    "__typename=$typename, " +
                    "buttonText=$buttonText, " +
                    "darkButtonColor=$darkButtonColor, " +
                    "darkButtonTextColor=${darkButtonTextColor}, " +
                    "darkIconUrl=$darkIconUrl, " +
                    "lightButtonColor=$lightButtonColor, " +
                    "lightButtonTextColor=${lightButtonTextColor}, " +
                    "lightIconUrl=$lightIconUrl, " +
                    "linked=$linked, " +
                    "optionId=$optionId, " +
                    "partnerUrl=$partnerUrl, " +
                    "skipText=$skipText, " +
                    "subtitle=$subtitle, " +
                    "title=$title" +
                    ")"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is Screen2) return false

            if (typename != other.typename) return false

            if (buttonText != other.buttonText) return false

            if (darkButtonColor != other.darkButtonColor) return false

            if (darkButtonTextColor != other.darkButtonTextColor) return false

            if (darkIconUrl != other.darkIconUrl) return false

            if (lightButtonColor != other.lightButtonColor) return false

            if (lightButtonTextColor != other.lightButtonTextColor) return false

            if (lightIconUrl != other.lightIconUrl) return false

            if (linked != other.linked) return false

            if (optionId != other.optionId) return false

            if (partnerUrl != other.partnerUrl) return false

            if (skipText != other.skipText) return false

            if (subtitle != other.subtitle) return false

            if (title != other.title) return false

            return true
        }

        /**
         * Folds all fourteen properties in declaration order with a multiplier of 31, counting
         * linked as 1 or 0. Example: if the first two hashes were 2 and 3, the running value is
         * 31*2+3 = 65 before it is multiplied by 31 again.
         */
        override fun hashCode(): Int =
            ((((((((((((31 * typename.hashCode() +
                    buttonText.hashCode()) * 31 +
                    darkButtonColor.hashCode()) * 31 +
                    darkButtonTextColor.hashCode()) * 31 +
                    darkIconUrl.hashCode()) * 31 +
                    lightButtonColor.hashCode()) * 31 +
                    lightButtonTextColor.hashCode()) * 31 +
                    lightIconUrl.hashCode()) * 31 +
                    (if (linked) 1 else 0)) * 31 +
                    optionId.hashCode()) * 31 +
                    partnerUrl.hashCode()) * 31 +
                    skipText.hashCode()) * 31 +
                    subtitle.hashCode()) * 31 +
                    title.hashCode()

        companion object {

            // Fourteen descriptors whose positions are the contract for ScreenReader and
            // marshaller: 0–7 are strings, 8 is the boolean linked, and 9–13 are strings. Each
            // entry is marked non-optional, which matches the non-null reads.
            val FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "buttonText",
                    "buttonText",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "darkButtonColor",
                    "darkButtonColor",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "darkButtonTextColor",
                    "darkButtonTextColor",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "darkIconUrl",
                    "darkIconUrl",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "lightButtonColor",
                    "lightButtonColor",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "lightButtonTextColor",
                    "lightButtonTextColor",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "lightIconUrl",
                    "lightIconUrl",
                    null,
                    false,
                    null
                ),
                ResponseField.forBoolean(
                    "linked",
                    "linked",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "optionId",
                    "optionId",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "partnerUrl",
                    "partnerUrl",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "skipText",
                    "skipText",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "subtitle",
                    "subtitle",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "title",
                    "title",
                    null,
                    false,
                    null
                )
            )
        }
    }

    @Transient
    private val variables: Operation.Variables =
        object : Operation.Variables() {

            // Returns a new VariablesWriter on each call; it reads language and optionNames
            // directly from the query.
            override fun marshaller(): InputFieldMarshaller =
                VariablesWriter(this@PartnerLinkScreensQuery)

            // These keys must equal the variableName values in Data.FIELDS.
            override fun valueMap(): Map<String, Any?> =
                mapOf(
                    "language" to this@PartnerLinkScreensQuery.language,
                    "optionNames" to this@PartnerLinkScreensQuery.optionNames
                )
        }

    /**
     * Data serves as both the raw and the wrapped type, so no conversion happens.
     */
    override fun wrapData(data: Data?): Data? =
        data

    override fun name(): com.apollographql.apollo.api.OperationName =
        OPERATION_NAME

    override fun queryDocument(): String =
        QUERY_DOCUMENT

    /**
     * This overload takes every setting; the shorter overloads fix autoPersistQueries to false and
     * withQueryDocument to true.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * The other parse overloads all end here; the parser reads the response body and builds Data
     * with the mapper from responseFieldMapper.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the bytes into a fresh okio Buffer so that the stream-based overload can read them.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Overloads without an adapters argument fall back to ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    /**
     * The default body includes the query document, does not use persisted-query mode and uses the
     * default scalar adapters.
     */
    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    /**
     * A fixed identifier string, the same for every instance whatever its variables.
     */
    override fun operationId(): String =
        "60ede0dab69a12013e662dad1263389a37bb218783a16315287b57ff3910a3c6"

    /**
     * Equality looks only at the variables, so two queries with equal language and optionNames
     * compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PartnerLinkScreensQuery) return false

        if (language != other.language) return false

        if (optionNames != other.optionNames) return false

        return true
    }

    override fun variables(): Operation.Variables =
        variables

    override fun hashCode(): Int =
        language.hashCode() * 31 +
                optionNames.hashCode()

    /**
     * Returns the same name that follows "query" in QUERY_DOCUMENT.
     */
    class OperationName : com.apollographql.apollo.api.OperationName {
        override fun name(): String =
            "PartnerLinkScreens"
    }

    companion object {

        /**
         * Minified once when the companion object loads; the \$ escapes stop Kotlin from treating
         * $language and $optionNames as string templates. FIELDS and the readers mirror this
         * selection set, so a new field here must also be added to Screen2, its FIELDS, its
         * marshaller and ScreenReader, at the same position in each.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query PartnerLinkScreens(\$language: LanguageISO639Scalar!, \$optionNames: [String]!) {\n" +
                    "  partnerLinkScreens(input: {language: \$language, optionNames: \$optionNames}) {\n" +
                    "    __typename\n" +
                    "    screens {\n" +
                    "      __typename\n" +
                    "      buttonText\n" +
                    "      darkButtonColor\n" +
                    "      darkButtonTextColor\n" +
                    "      darkIconUrl\n" +
                    "      lightButtonColor\n" +
                    "      lightButtonTextColor\n" +
                    "      lightIconUrl\n" +
                    "      linked\n" +
                    "      optionId\n" +
                    "      partnerUrl\n" +
                    "      skipText\n" +
                    "      subtitle\n" +
                    "      title\n" +
                    "    }\n" +
                    "  }\n" +
                    "}"
        )

        /**
         * One shared instance, which name() returns.
         */
        val OPERATION_NAME: com.apollographql.apollo.api.OperationName =
            OperationName()
    }
}
