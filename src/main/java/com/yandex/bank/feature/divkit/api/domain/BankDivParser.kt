package com.yandex.bank.feature.divkit.api.domain

import com.yandex.div.data.Variable
import com.yandex.div.json.ParsingEnvironment
import com.yandex.div2.DivData
import divdata.BankDivData
import org.json.JSONObject

/**
 * Reads the server's div JSON: the div itself under "card" (or the whole object), and the
 * theme's variables under "theme_variables", e.g. {"light": {"text_color": "#000000"}}.
 * [commonDivData] is JSON whose theme variables apply to every div it parses.
 */
class BankDivParser(private val commonDivData: String? = null) {

    private val environment = object : ParsingEnvironment {}

    fun parse(json: String): Result<BankDivData> = runCatching {
        val root = JSONObject(json)
        val common = commonDivData?.let(::JSONObject)
        BankDivData(
            divData = DivData.fromJson(environment, root.optJSONObject("card") ?: root),
            themeVariables = (listOfNotNull(common, root)).map(::themeVariables).fold(emptyMap()) { all, next ->
                (all.keys + next.keys).associateWith { all[it].orEmpty() + next[it].orEmpty() }
            }
        )
    }

    private fun themeVariables(json: JSONObject): Map<String, List<Variable>> {
        val themes = json.optJSONObject("theme_variables") ?: return emptyMap()
        return themes.keys().asSequence().associateWith { theme ->
            val values = themes.getJSONObject(theme)
            values.keys().asSequence().map { Variable(it, values.get(it)) }.toList()
        }
    }
}
