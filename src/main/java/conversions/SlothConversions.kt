package conversions

import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.SlothMethod

/** Performers by command name as performers by command; unknown names are left out. */
fun toPerformConfiguration(performers: Map<String, CommandPerformer<*>>): Map<SlothMethod, CommandPerformer<*>> =
    performers.mapNotNull { (name, performer) -> SlothMethod.from(name)?.let { it to performer } }.toMap()
