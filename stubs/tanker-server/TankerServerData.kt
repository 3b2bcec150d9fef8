// Loads the station server stand-in (TankerServer) from its data file of plain JSON beside it, data.json, through its
// put calls: "stations" (each a StationInfo: the station with its place, pumps and their fuels, and its prices) and
// "menu" (the map's pull-up menu). The program's start (ProgramStart) loads it; the server answers from what it holds.
package tankerserver

import com.google.gson.JsonParser
import java.io.File

fun TankerServer.loadData(file: File = File("stubs/tanker-server/data.json")): TankerServer = apply {
    val data = JsonParser.parseString(file.readText()).asJsonObject
    data.getAsJsonArray("stations").forEach { putStation(it.asJsonObject) }
    data.getAsJsonObject("menu")?.let { putMenu(it) }
}
