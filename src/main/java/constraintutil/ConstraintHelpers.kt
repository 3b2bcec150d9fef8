package constraintutil

import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder.Connection
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder.Side
import constraintdsl.ViewConstraintScope

object ConstraintHelpers {
    /** Connects side [from] of the constrained view to side [to] of the view [targetId] (0: the parent). */
    fun connectSides(from: Side, to: Side, scope: ViewConstraintScope, targetId: Int): Connection.PlainConnection =
        with(scope.builder) { Connection.PlainConnection(from.sideAnchor(scope.id), to.sideAnchor(targetId)) }
}
