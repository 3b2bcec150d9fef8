/*
 * Filters the predicate list to the positions named by a multi-condition, returning them in their
 * original order on each invocation.
 */
package com.yandex.plus.home.graphql.plaque

import conditions.ConditionPredicate
import fragment.PlaqueCondition

private class MapPredicateFilteredCopy(
    private val predicates: List<ConditionPredicate>,
    private val predicate: PlaqueCondition.Multi
) : () -> List<ConditionPredicate> {
    override fun invoke(): List<ConditionPredicate> {
        // Positions past the list's end select nothing, and duplicates cannot repeat an entry.
        return predicates.filterIndexed { index, _ -> index in predicate.positions }
    }
}
