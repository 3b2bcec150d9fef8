package base

import androidx.appcompat.app.AppCompatActivity

/** The base of the SDK's and the app's activities: an AppCompat activity (action bar, fragments). */
open class BaseActivity : AppCompatActivity()
