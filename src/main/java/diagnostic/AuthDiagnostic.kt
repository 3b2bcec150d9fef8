package diagnostic

/** Diagnostics of the authorization that a web page asks for. */
interface AuthDiagnostic
