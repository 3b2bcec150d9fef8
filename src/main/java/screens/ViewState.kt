package screens

/**
 * What a screen keeps while its view lives in a navigation stack: values by key, read back by the
 * screen's view model after the view is rebuilt. Handed to the screen in BaseEditView.bindState.
 */
class ViewState {
    private val values = HashMap<String, Any?>()

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun remove(key: String): Any? = values.remove(key)
}
