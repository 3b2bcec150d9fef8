package com.yandex.passport.internal.properties

/** What an application already knows of the user for a registration: the name ([title] first, [subtitle] last), and the account ([uid], [login]) it knows. */
class TurboAuthParams(val title: String?, val subtitle: String?, val uid: String? = null, val login: String? = null)
