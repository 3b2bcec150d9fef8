package constraints

import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder

object ConstraintSides {
    /** Side [from] of the view of [view] linked to side [to] of view [targetId] (0: the parent). */
    fun link(from: ConstraintSetBuilder.Side, to: ConstraintSetBuilder.Side, view: ConstraintSetBuilder.ViewConstraints, targetId: Int) =
        ConstraintSetBuilder.Link(view.id, from, to, targetId)
}
