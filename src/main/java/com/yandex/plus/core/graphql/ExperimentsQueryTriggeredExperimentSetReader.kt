/*
 * Builds one TriggeredExperimentSet from its type name and flag list, reading each flag through
 * ExperimentsQueryFlagItemReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object ExperimentsQueryTriggeredExperimentSetReader : (ResponseReader) -> ExperimentsQuery.TriggeredExperimentSet {

    override fun invoke(reader: ResponseReader): ExperimentsQuery.TriggeredExperimentSet = reader.run {
        // A missing type name or flag list throws NullPointerException before the set is
        // constructed.
        val __typename = readString(ExperimentsQuery.TriggeredExperimentSet.fields[0])!!
        // every flag in the list must be present
        val flags = readList(
            ExperimentsQuery.TriggeredExperimentSet.fields[1],
            ExperimentsQueryFlagItemReader
        )!!.map { it!! }
        ExperimentsQuery.TriggeredExperimentSet(__typename, flags)
    }
}
