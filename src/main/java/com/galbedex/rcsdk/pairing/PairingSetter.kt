package com.galbedex.rcsdk.pairing

import com.galbedex.rcsdk.command.Command
import com.galbedex.rcsdk.common.airlink.PairParam

/** The value codec of the pairing key, to the key rule: the PairParam text. */
class PairingSetter(mode: Int) : Command<PairParam>({ it.value }, ::PairParam)
