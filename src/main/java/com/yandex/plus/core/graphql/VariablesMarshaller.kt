/*
 * Serializes CreateInvoiceMutation's inputs into an Apollo InputFieldWriter in a fixed order.
 * Offer names and the return path are written as custom scalar types, language and templateTag as
 * their rawValue strings, and the rest as plain strings.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import java.io.IOException

/** Writes the mutation's variables; optional inputs are written only when defined. */
class VariablesMarshaller(private val variables: CreateInvoiceMutation) : InputFieldMarshaller {

    @Throws(IOException::class)
    override fun marshal(writer: InputFieldWriter) {
        writer.writeString("eventSessionId", variables.eventSessionId)
        if (variables.tariffId.defined) {
            writer.writeCustom(
                "tariffId",
                type.CustomType.OFFERNAMESCALAR,
                variables.tariffId.value
            )
        }
        // optionsIds is written on every call, even when it is empty, and each element goes
        // through the offer-name custom scalar instead of being written as a plain string.
        writer.writeList("optionsIds") { listItemWriter ->
            variables.optionsIds.forEach { it: kotlin.String ->
                listItemWriter.writeCustom(type.CustomType.OFFERNAMESCALAR, it)
            }
        }
        if (variables.offerFor.defined) {
            writer.writeCustom("offerFor", type.CustomType.OFFERNAMESCALAR, variables.offerFor.value)
        }
        writer.writeString("language", variables.language.rawValue)
        writer.writeString("origin", variables.origin)
        // Like tariffId and offerFor, paymentMethodId is skipped when undefined, so the writer
        // gets no entry for it instead of an explicit null.
        if (variables.paymentMethodId.defined) {
            writer.writeString("paymentMethodId", variables.paymentMethodId.value)
        }
        writer.writeCustom("returnPath", type.CustomType.URLSCALAR, variables.returnPath)
        writer.writeString("source", variables.source)
        writer.writeString("target", variables.target)
        writer.writeString("templateTag", variables.templateTag.rawValue)
        writer.writeString("developerPayload", variables.developerPayload)
        writer.writeString("offersPositionId", variables.offersPositionId)
        writer.writeString("offersBatchId", variables.offersBatchId)
    }
}
