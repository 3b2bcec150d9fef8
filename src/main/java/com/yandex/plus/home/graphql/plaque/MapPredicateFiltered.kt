/*
 * Keeps the predicates whose list positions appear in a multi-condition's positions, computed
 * afresh each time it is invoked.
 */
package com.yandex.plus.home.graphql.plaque

import conditions.ConditionPredicate
import fragment.PlaqueCondition

private class MapPredicateFiltered(
    private val predicates: List<ConditionPredicate>,
    private val predicate: PlaqueCondition.Multi
) : () -> List<ConditionPredicate> {
    override fun invoke(): List<ConditionPredicate> {
        // Source order is kept; positions out of range are ignored, and a repeated position still
        // yields its predicate once.
        return predicates.filterIndexed { index, _ -> index in predicate.positions }
    }
}
