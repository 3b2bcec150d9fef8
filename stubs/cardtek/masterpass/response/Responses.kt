// Stand-in for MasterPass's responses (cardtek.masterpass.response): a local failure, a failure that the
// wallet service answers, and a service answer that asks the user to verify (its response code says how).
package cardtek.masterpass.response

data class InternalError(val errorCode: String, val errorDesc: String)

data class ServiceError(val responseCode: String, val responseDesc: String)

data class ServiceResult(val responseCode: String, val responseDesc: String, val token: String?)
