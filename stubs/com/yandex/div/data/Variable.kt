// Stand-in for DivKit's variables (com.yandex.div.data): named values that views' expressions read,
// kept by a global variable controller.
package com.yandex.div.data

class Variable(val name: String, var value: Any?)

class GlobalVariableController {
    private val variables = LinkedHashMap<String, Variable>()

    @Synchronized fun isDeclared(name: String) = name in variables

    @Synchronized fun declare(vararg variable: Variable) = variable.forEach { variables[it.name] = it }

    @Synchronized fun get(name: String): Variable? = variables[name]
}
