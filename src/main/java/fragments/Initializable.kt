package fragments

/** A screen with set-up of its own. */
interface Initializable {
    fun initialize()
}
