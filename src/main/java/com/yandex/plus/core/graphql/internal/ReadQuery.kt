/*
 * Gives query classes the Apollo Query plumbing, so each one supplies only its variables and its
 * response mapper. Data and the wrapped type are the same D, so wrapData passes it through. Every
 * parse overload ends in SimpleOperationResponseParser, given this query, and the overloads that
 * take no adapters use ScalarTypeAdapters.DEFAULT. Request bodies come from
 * OperationRequestBodyComposer.
 */
package com.yandex.plus.core.graphql.internal

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/** A query of [document], named [name], whose data is read as it comes: its request body and its response's parsing. */
abstract class ReadQuery<D : Operation.Data>(private val document: String, private val name: String) :
    Query<D, D, Operation.Variables> {

    override fun wrapData(data: D?): D? = data

    /** One name for every call of the query: Apollo's call tracker keys its calls by it. */
    private val operationName = object : OperationName {
        override fun name() = name
    }

    override fun name(): OperationName = operationName

    override fun queryDocument(): String = document

    /**
     * Hex of the document's String.hashCode, so any change to the document text changes the id; a
     * negative hash gives a leading minus.
     */
    override fun operationId(): String = document.hashCode().toString(16)

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<D> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Wraps the bytes in an okio Buffer so both kinds of input share the BufferedSource path.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<D> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<D> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<D> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * Defaults to sending the full query document, without automatic persisted queries.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        composeRequestBody(false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)
}
