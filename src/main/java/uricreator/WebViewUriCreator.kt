package uricreator

import android.net.Uri

/** Builds the address that a web view opens. */
interface WebViewUriCreator {
    fun createUri(): Uri
}
