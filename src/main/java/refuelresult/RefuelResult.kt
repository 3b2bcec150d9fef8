package refuelresult

import java.io.Serializable

/** The result the refuel flow sends under "KEY_REFUEL_RESULT" when it ends. */
sealed class RefuelResult : Serializable {
    /** The refuel was paid and finished. */
    object Completed : RefuelResult()
}
