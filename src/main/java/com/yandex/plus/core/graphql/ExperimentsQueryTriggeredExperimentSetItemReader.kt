/*
 * Reads one list element as a nested object and hands its field reader to
 * ExperimentsQueryTriggeredExperimentSetReader to build the TriggeredExperimentSet.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object ExperimentsQueryTriggeredExperimentSetItemReader :
    (ResponseReader.ListItemReader) -> ExperimentsQuery.TriggeredExperimentSet {

    override fun invoke(reader: ResponseReader.ListItemReader): ExperimentsQuery.TriggeredExperimentSet =
        reader.readObject(ExperimentsQueryTriggeredExperimentSetReader)
}
