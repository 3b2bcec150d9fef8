/*
 * Builds the Apollo query that reads one service's SDK configuration as a list of key-value pairs.
 * All five constructor strings are required variables, so each one is always sent. Parsing goes
 * down from configs to items, then node, then key and value in responseFieldMapper, using the
 * field constants in the companion; Configs, Item and Node only mirror that nesting. ReadQuery
 * supplies the request body and the parsing entry points around QUERY_DOCUMENT.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.internal.ReadQuery

/** The SDK configuration of a service for one user, platform, SDK version and language: its key-value pairs. */
class SdkConfigurationQuery(
    val userId: String,
    val language: String,
    val target: String,
    val sdkVersion: String,
    val serviceId: String,
) : ReadQuery<SdkConfigurationQuery.Data>(QUERY_DOCUMENT, "SdkConfiguration") {

    /**
     * configs is null when the response has none, as CONFIGS is declared optional.
     */
    class Data(val configs: Configs?) : Operation.Data {
        /**
         * Throws when called, so this data is only ever read from responses.
         */
        override fun marshaller() = throw UnsupportedOperationException("the configuration is only read")
    }

    class Configs(val items: List<Item>)

    class Item(val node: Node)

    class Node(val sdkConfigurationKeyValueFragment: SdkConfigurationKeyValueFragment)

    data class SdkConfigurationKeyValueFragment(val key: String, val value: String)

    private val variables = object : Operation.Variables() {
        /**
         * Always holds all five variables, and the marshaller below walks this same map.
         */
        override fun valueMap(): Map<String, Any?> = mapOf(
            "userId" to userId, "language" to language, "target" to target, "sdkVersion" to sdkVersion, "serviceId" to serviceId,
        )

        override fun marshaller() = object : InputFieldMarshaller {
            // The cast holds because every value in valueMap() is one of the constructor's
            // strings.
            override fun marshal(writer: InputFieldWriter) = valueMap().forEach { (name, value) -> writer.writeString(name, value as String) }
        }
    }

    override fun variables(): Operation.Variables = variables

    override fun responseFieldMapper() = object : ResponseFieldMapper<Data> {
        // Every level below configs is forced with !!, so a missing items list, a null item, or a
        // missing node, key or value ends parsing with a NullPointerException. Example: {configs:
        // {items: [{node: {key: "a", value: "b"}}]}} gives
        // Data(Configs([Item(Node(SdkConfigurationKeyValueFragment("a", "b")))])).
        override fun map(responseReader: ResponseReader) = Data(
            responseReader.readObject<Configs>(CONFIGS) { configs ->
                Configs(configs.readList<Item>(ITEMS) { item ->
                    item.readObject<Item> { node ->
                        Item(node.readObject<Node>(NODE) { keyValue ->
                            Node(SdkConfigurationKeyValueFragment(keyValue.readString(KEY)!!, keyValue.readString(VALUE)!!))
                        }!!)
                    }
                }!!.map { it!! })
            }
        )
    }

    companion object {
        /**
         * Turns a name into the variable reference that Apollo resolves against valueMap().
         */
        private fun variable(name: String) = mapOf("kind" to "Variable", "variableName" to name)

        private val CONFIGS = ResponseField.forObject(
            "configs", "configs",
            listOf("userId", "language", "target", "sdkVersion", "serviceId").associateWith(::variable), true, null,
        )
        /**
         * These four are declared non-optional, which matches the !! the mapper applies to each of
         * them.
         */
        private val ITEMS = ResponseField.forList("items", "items", null, false, null)
        private val NODE = ResponseField.forObject("node", "node", null, false, null)
        private val KEY = ResponseField.forString("key", "key", null, false, null)
        private val VALUE = ResponseField.forString("value", "value", null, false, null)

        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query SdkConfiguration(\$userId: String!, \$language: String!, \$target: String!, \$sdkVersion: String!, \$serviceId: String!) {\n" +
                "  configs(userId: \$userId, language: \$language, target: \$target, sdkVersion: \$sdkVersion, serviceId: \$serviceId) {\n" +
                "    items { node { key value } }\n" +
                "  }\n" +
                "}"
        )
    }
}
