package activities

import base.BaseActivity

/** The base of the SDK's activities that show the theme's action bar over their screens. */
open class BaseToolbarActivity : BaseActivity()
