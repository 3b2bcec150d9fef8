package mapper

import com.yandex.plus.core.graphql.ExperimentsQuery
import experiments.ExperimentsFlags
import views.ViewCreator

/**
 * The backend's experiments as the SDK's flags: the flags of every triggered set, and the test ids that the host
 * forces, else those that the experiments' query string names.
 */
internal class ExperimentsMapper(private val viewCreator: ViewCreator) {
    fun map(data: ExperimentsQuery.Data, experimentIds: List<Long>?): ExperimentsFlags {
        val experiments = data.experiments ?: return ExperimentsFlags.EMPTY
        return ExperimentsFlags(
            version = "",
            experimentSetId = experiments.subjectId,
            testIds = experimentIds?.takeIf { it.isNotEmpty() } ?: viewCreator.parseExperimentIds(experiments.cgi),
            flags = experiments.triggeredExperimentSets.filterNotNull().flatMap { it.flags }.toSet(),
        )
    }
}
