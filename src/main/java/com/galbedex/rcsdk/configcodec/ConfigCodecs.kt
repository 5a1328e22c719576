package com.galbedex.rcsdk.configcodec

import com.galbedex.rcsdk.command.Command
import com.galbedex.rcsdk.common.EmptyMsg

/* Value codecs of the air-link configuration keys, to the key rule: the configuration text, or nothing for a reset. */
class ConfigValue(sky: Boolean) : Command<String>({ it }, { it })
class ConfigReset(sky: Boolean) : Command<EmptyMsg>({ "" }, { EmptyMsg() })
