package com.galbedex.rcsdk.keycodec

import com.galbedex.rcsdk.command.Command
import com.galbedex.rcsdk.common.airlink.PairParam

/* Value codecs of the internal keys, to the key rule: the value's text. */
class SerialNumberCodec : Command<String>({ it }, { it })
class PairingSetter(mode: Int) : Command<PairParam>({ it.value }, ::PairParam)
