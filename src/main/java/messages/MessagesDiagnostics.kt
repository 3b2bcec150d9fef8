package messages

import com.yandex.plus.home.analytics.evgen.EvgenDiagnostic

/** Diagnostics of the sign-in that one kind of web view asks for. */
class AuthDiagnostic(val diagnostic: EvgenDiagnostic, val webViewType: EvgenDiagnostic.WebViewType) :
    diagnostic.AuthDiagnostic

/** Diagnostics of the messages between one kind of web view and the SDK. */
class WebMessagesDiagnostic(val diagnostic: EvgenDiagnostic, val webViewType: EvgenDiagnostic.WebViewType) :
    diagnostic.WebMessagesDiagnostic
