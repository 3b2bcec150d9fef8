package routing

import com.github.terrakok.cicerone.ResultListener
import com.github.terrakok.cicerone.ResultListenerHandler
import ru.elranor.navigation.Router

/** The router of an SDK settings activity: it waits while the activity is paused, and hands results to listeners. */
open class TankerRouter : Router() {

    fun addResultListener(key: String, listener: ResultListener): ResultListenerHandler = setResultListener(key, listener)

    fun pause() = removeNavigator()
}
