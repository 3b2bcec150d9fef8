/*
 * Loads the sign-in server stand-in (SignInServer) from its data file of plain JSON beside it, data.json: the user it
 * adds (addUser: login, password, display_name and the profile fields of "info"). The program's start (ProgramStart)
 * loads it, so that the user can sign in on the app's sign-in screen.
 */
package signinserver

import org.json.JSONObject
import java.io.File

/** Adds the data file's user; answers its uid. */
fun SignInServer.loadData(file: File = File("stubs/signinserver/data.json")): Long {
    val user = JSONObject(file.readText())
    val info = user.getJSONObject("info")
    return addUser(user.getString("login"), user.getString("password"), user.getString("display_name"),
        info.keys().asSequence().associateWith { info.get(it) })
}
