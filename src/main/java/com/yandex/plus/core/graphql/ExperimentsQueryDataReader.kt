/*
 * Builds ExperimentsQuery.Experiments from four fields in order: three required strings, then the
 * list of triggered experiment sets, with each item parsed by
 * ExperimentsQueryTriggeredExperimentSetItemReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

/** Reads the `experiments` object of the query's data. */
object ExperimentsQueryDataReader : (ResponseReader) -> ExperimentsQuery.Experiments {

    override fun invoke(reader: ResponseReader): ExperimentsQuery.Experiments = reader.run {

        val userUid = readString(ExperimentsQuery.Experiments.fields[0])!!
        val subjectId = readString(ExperimentsQuery.Experiments.fields[1])!!
        val cgi = readString(ExperimentsQuery.Experiments.fields[2])!!
        // Only the list itself is forced non-null; its items are passed on unchecked, unlike the
        // flags inside each set.
        val triggeredExperimentSets = readList(
            ExperimentsQuery.Experiments.fields[3],
            ExperimentsQueryTriggeredExperimentSetItemReader
        )!!

        ExperimentsQuery.Experiments(userUid, subjectId, cgi, triggeredExperimentSets)
    }
}
