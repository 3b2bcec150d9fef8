package constrainthelpers

import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder

/** Builds a constraint set from this layout's current one and applies it back. */
fun ConstraintLayout.applyConstraints(block: ConstraintSetBuilder.() -> Unit) {
    ConstraintSetBuilder().also {
        it.clone(this)
        it.block()
        it.applyTo(this)
    }
}
