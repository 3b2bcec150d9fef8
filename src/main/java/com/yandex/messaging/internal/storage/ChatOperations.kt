package com.yandex.messaging.internal.storage

/** The changes of a chat's timeline in order: a reset rereads all, an insert puts a row at its position. */
class ChatOperations {
    val timelineOperations = ArrayList<Operation>()

    fun add(operation: Operation) = timelineOperations.add(operation)

    abstract class Operation {
        abstract fun accept(visitor: Visitor): Boolean
    }

    class Reset : Operation() {
        override fun accept(visitor: Visitor) = visitor.visitReset(this)
    }

    class Insert(val position: Int) : Operation() {
        override fun accept(visitor: Visitor) = visitor.visitInsert(this)
    }

    interface Visitor {
        fun visitReset(reset: Reset) = false
        fun visitInsert(insert: Insert) = false
    }
}
