package input

import com.apollographql.apollo.api.InputType

/** Hands an input object to a query's variables as it is. */
object InputHelper {
    fun <T : InputType> wrapInput(input: T): T = input
}
