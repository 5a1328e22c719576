package com.galbedex.testing

import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The stand-in camera of tools/testnet.sh, seen through its control port. */
object StandIn {
    const val IP = "192.168.77.2"

    fun command(line: String): JSONObject = Socket(IP, 7000).use { socket ->
        socket.getOutputStream().write("$line\n".toByteArray())
        JSONObject(BufferedReader(InputStreamReader(socket.getInputStream())).readLine())
    }

    fun state() = command("STATE")

    /** Waits (running the main looper) until check holds for the state, 5 s at most; returns the last state. */
    fun until(check: (JSONObject) -> Boolean): JSONObject {
        var last = state()
        awaitOnMain { last = state(); check(last) }
        return last
    }

    /** Whether a message holding text reached the stand-in within 5 s. */
    fun received(text: String) = until { it.getJSONArray("received").toString().contains(text) }
        .getJSONArray("received").toString().contains(text)
}

/** Waits up to 5 s for done, running the main looper's tasks meanwhile (SDK callbacks may be posted there). */
fun awaitOnMain(seconds: Long = 5, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < end) {
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A callback's outcome: the value, or the error. */
class Outcome<T> : CompletionCallbackWith<T>, CompletionCallback {
    private val future = CompletableFuture<Pair<T?, SkyException?>>()
    override fun onSuccess(value: T) { future.complete(value to null) }
    override fun onFailure(error: SkyException) { future.complete(null to error) }
    override fun onResult(error: SkyException?) { future.complete(null to error) }
    fun get(): Pair<T?, SkyException?> {
        awaitOnMain { future.isDone }
        return future.get(0, TimeUnit.SECONDS)
    }
    fun value(): T = get().let { (v, e) -> if (e != null) throw AssertionError("failed: $e") else v!! }
    fun error(): SkyException? = get().second
}

/** The stand-in update server of tools/testnet.sh, at an address of its own. */
object UpdateServer {
    const val IP = "192.168.77.3"

    /** Runs block while the test namespace has no route to the server (ping and connections fail at once). */
    fun <T> unreachable(block: () -> T): T {
        fun route(change: String) = assertEquals(0, ProcessBuilder("ip", "route", change, "unreachable", "$IP/32").inheritIO().start().waitFor())
        route("add")
        try {
            return block()
        } finally {
            route("del")
        }
    }
}

/** The stand-in remote controller of tools/testnet.sh, seen through its control port. */
object StandInRC {
    /** The controller, as the given model, unplugged (the app's link drops) and plugged in again. */
    fun plugIn(model: String = "H12Pro") {
        Screens.stopLeftPollers()
        command("CLOSE")
        awaitOnMain { RCSDKManager.deviceType == DeviceType.UNKNOWN }
        command("MODEL $model")
        command("OPEN")
        command("CHANNELS " + List(16) { 1500 }.joinToString(","))
    }

    fun command(line: String): JSONObject = Socket("127.0.0.1", 7001).use { socket ->
        socket.getOutputStream().write("$line\n".toByteArray())
        JSONObject(BufferedReader(InputStreamReader(socket.getInputStream())).readLine())
    }
}
