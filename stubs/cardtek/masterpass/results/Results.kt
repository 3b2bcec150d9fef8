// Stand-in for MasterPass's results (cardtek.masterpass.results): what each successful wallet call returns.
package cardtek.masterpass.results

data class MasterPassCard(
    val name: String,
    val maskedPan: String,
    val isMasterPassMember: String,
    val cardStatus: String,
    val bankIca: String,
    val value2: String,
    val loyaltyCode: String,
    val promtCpin: String,
    val productName: String,
    val uniqueId: String,
    val eftCode: String,
)

data class GetCardsResult(val cards: List<MasterPassCard>)

data class PurchaseResult(val token: String)

data class RegisterCardResult(val token: String)

data class DeleteCardResult(val token: String)

data class CheckMasterPassResult(val accountExists: Boolean, val linkedToClient: Boolean, val cardCount: Int)

data class ValidateTransactionResult(val token: String)
