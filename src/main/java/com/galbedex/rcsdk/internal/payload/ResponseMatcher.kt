package com.galbedex.rcsdk.internal.payload

/** An AT request's reply is the next AT+OK or AT+ERR line; other AT lines are the device's pushes. */
internal class ResponseMatcher : (String) -> Boolean {
    override fun invoke(data: String) = data.startsWith("AT+OK", true) || data.startsWith("AT+ERR", true)
}
