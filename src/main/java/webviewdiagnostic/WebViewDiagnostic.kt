/*
 * Declares the three load-error reports a web view makes; only reportReceivedError requires a
 * non-null description.
 */
package webviewdiagnostic

/** Diagnostics of a web view's load errors. */
interface WebViewDiagnostic {
    fun reportReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String)

    fun reportSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?)

    fun reportHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?)
}
