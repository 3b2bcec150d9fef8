/*
 * Builds the Apollo query that fetches the user's experiments and turns the answer into Data. The
 * three Input arguments become the query's variables, and the variables object writes only the
 * defined ones, both into the value map and through the marshaller, so an absent Input never
 * reaches the request. When Apollo parses a response it calls responseFieldMapper, which reads the
 * optional experiments object through ExperimentsQueryDataReader. The fields arrays of Experiments
 * and TriggeredExperimentSet describe the shape of that object. ReadQuery supplies the request
 * body, the parsing and the operation name from QUERY_DOCUMENT and the name Experiments.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.internal.ReadQuery
import geolocation.GeoLocationInput

/**
 * The experiments that the backend puts the user in, for the user's [location], the client's [query_params] (service,
 * SDK and platform versions) and the experiment ids the host forces ([expIDs]).
 */
class ExperimentsQuery(
    val location: Input<GeoLocationInput>,
    val query_params: Input<Map<String, String>>,
    val expIDs: Input<List<Long>>,
) : ReadQuery<ExperimentsQuery.Data>(QUERY_DOCUMENT, "Experiments") {

    /**
     * experiments is null when the response has none, because the EXPERIMENTS field is declared
     * optional.
     */
    class Data(val experiments: Experiments?) : Operation.Data {
        /**
         * Throws when called, so this data can only be built from a response and never written
         * back out.
         */
        override fun marshaller() = throw UnsupportedOperationException("the experiments are only read")
    }

    /** The user's experiments: whom they are for, the query string that names them, and the flags of each set. */
    class Experiments(
        val userUid: String,
        val subjectId: String,
        val cgi: String,
        val triggeredExperimentSets: List<TriggeredExperimentSet?>,
    ) {
        companion object {
            /**
             * Each entry gives response name, field name, arguments (none), optional flag (false,
             * so all four must be present) and conditions.
             */
            val fields = arrayOf(
                ResponseField.forString("userUid", "userUid", null, false, null),
                ResponseField.forString("subjectId", "subjectId", null, false, null),
                ResponseField.forString("cgi", "cgi", null, false, null),
                ResponseField.forList("triggeredExperimentSets", "triggeredExperimentSets", null, false, null),
            )
        }
    }

    /**
     * __typename carries the GraphQL type name that the server reports for the set.
     */
    class TriggeredExperimentSet(val __typename: String, val flags: List<String>) {
        companion object {
            val fields = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("flags", "flags", null, false, null),
            )
        }
    }

    /**
     * Built once per query object and returned by variables(), so every call sees the Input values
     * passed to the constructor.
     */
    private val variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> = buildMap<String, Any?> {
            // defined separates an Input that was given, even as null, from one left absent; only
            // given ones are put, so a given null is sent as an explicit null.
            if (location.defined) put("location", location.value)
            if (query_params.defined) put("query_params", query_params.value)
            if (expIDs.defined) put("expIDs", expIDs.value)
        }

        override fun marshaller() = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                if (location.defined) writer.writeObject("location", location.value?.marshaller())
                // QueryParams goes out as an object with one string field per map entry, e.g.
                // mapOf("k" to "v") becomes { k: "v" }; a defined null map writes a null object.
                if (query_params.defined) writer.writeObject("query_params", query_params.value?.let { params ->
                    object : InputFieldMarshaller {
                        override fun marshal(writer: InputFieldWriter) = params.forEach { (name, value) -> writer.writeString(name, value) }
                    }
                })
                if (expIDs.defined) writer.writeList("expIDs", expIDs.value?.let { ids ->
                    object : InputFieldWriter.ListWriter {
                        // Each id is written as one Long item, matching [Long!] in the document.
                        override fun write(listItemWriter: InputFieldWriter.ListItemWriter) = ids.forEach(listItemWriter::writeLong)
                    }
                })
            }
        }
    }

    override fun variables(): Operation.Variables = variables

    override fun responseFieldMapper() = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader) = Data(responseReader.readObject(EXPERIMENTS, ExperimentsQueryDataReader))
    }

    companion object {
        /**
         * Each argument is a variable reference, {kind: Variable, variableName: name}, that Apollo
         * resolves against valueMap(); true marks the field as optional.
         */
        private val EXPERIMENTS = ResponseField.forObject(
            "experiments", "experiments",
            listOf("location", "query_params", "expIDs").associateWith { mapOf("kind" to "Variable", "variableName" to it) },
            true, null,
        )

        /**
         * Minified once when the companion loads; its variables are declared nullable, which
         * matches the Input wrappers taken by the constructor.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query Experiments(\$location: GeoLocationInput, \$query_params: QueryParams, \$expIDs: [Long!]) {\n" +
                "  experiments(location: \$location, query_params: \$query_params, expIDs: \$expIDs) {\n" +
                "    userUid subjectId cgi triggeredExperimentSets { __typename flags }\n" +
                "  }\n" +
                "}"
        )
    }
}
