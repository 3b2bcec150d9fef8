package component

/** An activity that hands its dialogs the graph they take their parts from. */
interface ComponentProvider {
    fun getComponent(): Any
}
