/*
 * Exposes CreateInvoiceMutation's inputs as Apollo operation variables: marshaller() passes the
 * writing to VariablesMarshaller, and valueMap() builds a name-to-value map of the same inputs.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.internal.InputFieldMarshaller

internal class CreateInvoiceMutationVariablesWrapper(
    private val variables: CreateInvoiceMutation
) : Operation.Variables() {

    override fun marshaller(): InputFieldMarshaller = VariablesMarshaller(variables)

    /**
     * Each call builds a new map, and tariffId, offerFor and paymentMethodId are added only when
     * defined, so an undefined one has no key at all rather than a null value.
     */
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
        put("eventSessionId", variables.eventSessionId)
        if (variables.tariffId.defined) {
            put("tariffId", variables.tariffId.value)
        }
        put("optionsIds", variables.optionsIds)
        if (variables.offerFor.defined) {
            put("offerFor", variables.offerFor.value)
        }
        // Unlike in the marshaller, language and templateTag are stored as the objects themselves,
        // not as their rawValue.
        put("language", variables.language)
        put("origin", variables.origin)
        if (variables.paymentMethodId.defined) {
            put("paymentMethodId", variables.paymentMethodId.value)
        }
        put("returnPath", variables.returnPath)
        put("source", variables.source)
        put("target", variables.target)
        put("templateTag", variables.templateTag)
        put("developerPayload", variables.developerPayload)
        put("offersPositionId", variables.offersPositionId)
        put("offersBatchId", variables.offersBatchId)
    }
}
