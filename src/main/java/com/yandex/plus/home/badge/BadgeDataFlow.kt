/*
 * Turns a stream of SDK data into badge data for one badge key: collecting it collects the
 * upstream through a BadgeDataFlowCollector, so nothing runs until something collects it.
 */
package com.yandex.plus.home.badge

import badgedata.BadgeData
import com.yandex.plus.home.graphql.badge.mappers.BadgeMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import sdkdata.PlusSdkData

public class BadgeDataFlow(
    private val upstream: Flow<PlusSdkData>,
    private val badgeMapper: BadgeMapper,
    private val badgeKey: String
) : Flow<BadgeData> {
    override suspend fun collect(collector: FlowCollector<BadgeData>) {
        upstream.collect(
            BadgeDataFlowCollector(collector, badgeMapper, badgeKey)
        )
    }
}
