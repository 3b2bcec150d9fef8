// Loads the payment backend stand-in (PaymentServer) from its data file of plain JSON beside it, data.json, through its
// add calls: "banks", the fast-payment (SBP) directory's bank apps (name, packageName, schema). The program's start
// (ProgramStart) loads it.
package paymentserver

import org.json.JSONObject
import java.io.File

fun PaymentServer.loadData(file: File = File("stubs/payment-server/data.json")): PaymentServer = apply {
    val banks = JSONObject(file.readText()).getJSONArray("banks")
    for (i in 0 until banks.length()) banks.getJSONObject(i).run { addBank(PaymentServer.Bank(getString("name"), getString("packageName"), getString("schema"))) }
}
