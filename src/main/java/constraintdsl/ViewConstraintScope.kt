package constraintdsl

import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder

/** Constraints of the view [id] in [builder]. */
class ViewConstraintScope(val id: Int, val builder: ConstraintSetBuilder) {

    fun width(value: Int) = builder.constrainWidth(id, value)

    fun height(value: Int) = builder.constrainHeight(id, value)
}
