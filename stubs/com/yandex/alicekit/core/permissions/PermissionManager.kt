// Stand-in for the AliceKit library's runtime permission manager (com.yandex.alicekit, not served): the
// activity whose permission requests it makes; the screens built here ask for none.
package com.yandex.alicekit.core.permissions

import android.app.Activity

class PermissionManager(val activity: Activity)
