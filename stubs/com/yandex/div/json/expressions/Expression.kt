// Stand-in for DivKit's expressions (com.yandex.div.json.expressions): a constant, or a string template
// whose "@{name}" parts are filled from the resolver's variables and then converted to the value type.
package com.yandex.div.json.expressions

interface ExpressionResolver {
    fun variable(name: String): Any?
}

abstract class Expression<T : Any> {
    abstract fun evaluate(resolver: ExpressionResolver): T

    class ConstantExpression<T : Any>(private val value: T) : Expression<T>() {
        override fun evaluate(resolver: ExpressionResolver) = value
    }

    class MutableExpression<T : Any>(val rawExpression: String, private val converter: (String) -> T) : Expression<T>() {
        val variableNames: List<String> get() = PATTERN.findAll(rawExpression).map { it.groupValues[1].trim() }.toList()

        override fun evaluate(resolver: ExpressionResolver): T =
            converter(PATTERN.replace(rawExpression) { resolver.variable(it.groupValues[1].trim())?.toString() ?: "" })
    }

    companion object {
        private val PATTERN = Regex("@\\{([^}]*)\\}")

        @JvmStatic fun <T : Any> constant(value: T): Expression<T> = ConstantExpression(value)
    }
}
