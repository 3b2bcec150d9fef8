package com.yandex.passport.internal.properties

/** What an application already knows of the user for a registration: the name ([title] first, [subtitle] last). */
class TurboAuthParams(val title: String?, val subtitle: String?)
