package region

import java.util.UUID

/** Makes the record ids of the cars kept in the user's data sync. */
object Region {
    fun getId(): String = UUID.randomUUID().toString()
}
