/*
 * Returns the predicate at a single-condition's index when invoked; an index outside the list
 * throws IndexOutOfBoundsException.
 */
package com.yandex.plus.home.graphql.plaque

import conditions.ConditionPredicate
import fragment.PlaqueCondition

private class MapPredicateSingle(
    private val predicates: List<ConditionPredicate>,
    private val predicate: PlaqueCondition.Single
) : () -> ConditionPredicate {
    override fun invoke(): ConditionPredicate {
        return predicates[predicate.index]
    }
}
