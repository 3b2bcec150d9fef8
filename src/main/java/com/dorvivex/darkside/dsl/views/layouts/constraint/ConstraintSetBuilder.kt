/*
 * Extends ConstraintSet with a typed way to write constraints: a Side plus a view id becomes a
 * SideAnchor, two anchors form a Connection with or without a margin, and connect turns each
 * Connection into a ConstraintSet.connect call. View.constrain hands the view's id and this
 * builder to a ViewConstraintScope block.
 */
package com.dorvivex.darkside.dsl.views.layouts.constraint

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import constraintdsl.ViewConstraintScope

public class ConstraintSetBuilder : ConstraintSet() {

    /**
     * Pairs each side with its ConstraintSet side constant; sideAnchor turns a Side into the
     * matching SideAnchor.
     */
    public enum class Side(public val sideId: Int) {
        LEFT(ConstraintSet.LEFT),
        RIGHT(ConstraintSet.RIGHT),
        TOP(ConstraintSet.TOP),
        BOTTOM(ConstraintSet.BOTTOM),
        BASELINE(ConstraintSet.BASELINE),
        START(ConstraintSet.START),
        END(ConstraintSet.END)
    }

    /**
     * sideIndex is the value connect passes to ConstraintSet.connect as the view id.
     */
    public sealed class SideAnchor(public val sideIndex: Int) {
        /**
         * Maps each anchor subclass back to its ConstraintSet side constant; the when covers every
         * case because SideAnchor is sealed, so a new subclass must also be added here.
         */
        public val kind: Int
            get() = when (this) {
                is LeftAnchor -> ConstraintSet.LEFT
                is RightAnchor -> ConstraintSet.RIGHT
                is TopAnchor -> ConstraintSet.TOP
                is BottomAnchor -> ConstraintSet.BOTTOM
                is BaselineAnchor -> ConstraintSet.BASELINE
                is StartAnchor -> ConstraintSet.START
                is EndAnchor -> ConstraintSet.END
            }
        public class LeftAnchor(sideIndex: Int) : SideAnchor(sideIndex)
        public class RightAnchor(sideIndex: Int) : SideAnchor(sideIndex)
        public class TopAnchor(sideIndex: Int) : SideAnchor(sideIndex)
        public class BottomAnchor(sideIndex: Int) : SideAnchor(sideIndex)
        public class BaselineAnchor(sideIndex: Int) : SideAnchor(sideIndex)
        public class StartAnchor(sideIndex: Int) : SideAnchor(sideIndex)
        public class EndAnchor(sideIndex: Int) : SideAnchor(sideIndex)
    }

    /**
     * Links the from anchor to the to anchor; being sealed, a connection is either plain or
     * carries a margin, and connect handles each case.
     */
    public sealed class Connection(
        public val from: SideAnchor,
        public val to: SideAnchor
    ) {
        public class PlainConnection(from: SideAnchor, to: SideAnchor) : Connection(from, to)
        public class MarginConnection(
            from: SideAnchor,
            to: SideAnchor,
            public val margin: Int
        ) : Connection(from, to)
    }

    /**
     * Only a plain connection can take a margin, so a margin is never set twice; a plain
     * connection withMargin 16 becomes a MarginConnection with margin 16.
     */
    public inline infix fun Connection.PlainConnection.withMargin(margin: Int): Connection.MarginConnection =
        Connection.MarginConnection(from, to, margin)

    /**
     * Applies the connections in argument order; margin connections go to the five-argument
     * ConstraintSet.connect overload, plain ones to the four-argument overload, which takes no
     * margin.
     */
    public fun connect(vararg c: Connection) {
        c.forEach<Connection> {
            when (it) {
                is Connection.MarginConnection -> connect(it.from.sideIndex, it.from.kind, it.to.sideIndex, it.to.kind, it.margin)
                is Connection.PlainConnection -> connect(it.from.sideIndex, it.from.kind, it.to.sideIndex, it.to.kind)
            }
        }
    }

    /**
     * For example, Side.TOP.sideAnchor(id) gives a TopAnchor whose kind is ConstraintSet.TOP and
     * whose sideIndex is id.
     */
    public fun Side.sideAnchor(index: Int): SideAnchor = when (this) {
        Side.LEFT -> SideAnchor.LeftAnchor(index)
        Side.RIGHT -> SideAnchor.RightAnchor(index)
        Side.TOP -> SideAnchor.TopAnchor(index)
        Side.BOTTOM -> SideAnchor.BottomAnchor(index)
        Side.BASELINE -> SideAnchor.BaselineAnchor(index)
        Side.START -> SideAnchor.StartAnchor(index)
        Side.END -> SideAnchor.EndAnchor(index)
    }

    /**
     * Reads the view's id at call time and gives it, with this builder, to the scope that init
     * runs against.
     */
    public fun View.constrain(init: ViewConstraintScope.() -> Unit) {
        init(ViewConstraintScope(id, this@ConstraintSetBuilder))
    }
}
