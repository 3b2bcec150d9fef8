package constraintdsl

import android.view.View
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder

/** Constraints of the view [id] in [builder]. */
class ViewConstraintScope(val id: Int, val builder: ConstraintSetBuilder) {

    fun width(value: Int) = builder.constrainWidth(id, value)

    fun height(value: Int) = builder.constrainHeight(id, value)

    /** [connection] with a gap of [margin] pixels. */
    fun margin(connection: ConstraintSetBuilder.Connection, margin: Int) =
        ConstraintSetBuilder.Connection.MarginConnection(connection.from, connection.to, margin)

    /** Connects this view's side [sides].first to side [sides].second of [target]. */
    fun sidesTo(sides: Pair<ConstraintSetBuilder.Side, ConstraintSetBuilder.Side>, target: View) = with(builder) {
        ConstraintSetBuilder.Connection.PlainConnection(sides.first.sideAnchor(id), sides.second.sideAnchor(target.id))
    }
}
