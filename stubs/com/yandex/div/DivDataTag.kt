// Stand-in for DivKit's data tag (com.yandex.div): the id under which a div view's data is shown.
package com.yandex.div

data class DivDataTag(val id: String) {
    companion object {
        @JvmField val INVALID = DivDataTag("")
    }
}
