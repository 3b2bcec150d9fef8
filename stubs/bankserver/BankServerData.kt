/*
 * Loads the bank backend stand-in (BankServer) from its data file of plain JSON beside it, data.json, for one user: a
 * "deposit" paid into the user's account, the bank's own "cards" issued to the user, and the user's "paymentCards" of
 * other banks bound to top the account up (id, title). The program's start (ProgramStart) loads it for the sign-in
 * data's user.
 */
package bankserver

import org.json.JSONObject
import java.io.File
import java.math.BigDecimal

fun BankServer.loadData(uid: Long, file: File = File("stubs/bankserver/data.json")): BankServer = apply {
    val data = JSONObject(file.readText())
    deposit(uid, BigDecimal(data.getString("deposit")))
    val cards = data.getJSONArray("cards")
    for (i in 0 until cards.length()) addCard(uid, cards.getString(i))
    val paymentCards = data.getJSONArray("paymentCards")
    for (i in 0 until paymentCards.length()) paymentCards.getJSONObject(i).run { addPaymentCard(uid, getString("id"), getString("title")) }
}
