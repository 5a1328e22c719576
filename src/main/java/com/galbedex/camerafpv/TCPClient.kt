/*
 * Wraps an SDK TCP pipeline for one host and port. connectSocket replaces any earlier pipeline,
 * attaches a listener that passes incoming data to the delegate, and then connects. sendData
 * writes through that same pipeline. TcpPingThread pings the host every second and sets
 * connect_error when a ping reports 100% packet loss.
 */
package com.galbedex.camerafpv

import android.util.Log

import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.PipelineManager
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.pipeline.Pipeline

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlin.text.Charsets

/**
 * Both values are nullable, but connectSocket unwraps them with !!, so a null throws and only
 * reaches the catch-and-log path.
 */
class TCPClient(var host: String?, var port: Int?) {
    private var tcpPipeline: Pipeline? = null

    private var delegate: Delegate? = null

    @Volatile
    private var connect_error = false

    interface Delegate {
        fun onConnect()
        fun receive(byteArray: ByteArray, size: Int)
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    /**
     * Each call first disconnects the previous pipeline, so calling it again reconnects on a fresh
     * one.
     */
    fun connectSocket() {
        try {
            if (tcpPipeline != null) {
                PipelineManager.disconnectPipeline(tcpPipeline!!)
            }
            tcpPipeline = PipelineManager.createTCPPipeline(host!!, port!!)

            if (tcpPipeline != null) {
                tcpPipeline!!.setOnCommListener(object : CommListener {
                    override fun onConnectSuccess() {
                        delegate?.onConnect()
                        MyLogger.kLog().d("UDP 9002 绑定成功")
                    }

                    override fun onDisconnect() {
                    }

                    override fun onConnectFail(e: SkyException?) {
                    }

                    // The whole array is forwarded with its own size; the UTF-8 decode is only for
                    // the log.
                    override fun onReadData(data: ByteArray?) {
                        if (data == null) return
                       MyLogger.kLog().d("cxc-UDP 9002 收到数据:${data.toString(Charsets.UTF_8)}")
                        delegate?.receive(data, data.size)
                    }
                })
            }

            // If createTCPPipeline returned null, this !! throws, and the catch below logs the
            // error.
            PipelineManager.connectPipeline(tcpPipeline!!)
        } catch (e: Exception) {
            LogUtils.test(e.message.toString())
            e.printStackTrace()
        }
    }
    /**
     * Before any connect, tcpPipeline is null and the thrown exception is swallowed.
     */
    fun closeConnect() {
        try{
            PipelineManager.disconnectPipeline(tcpPipeline!!)
        }catch (e: Exception){

        }
    }

    inner class TcpPingThread : Thread() {
        override fun run() {
            LogUtils.test("TcpPingThread启动")
            try {
                while (!this.isInterrupted) {
                    try {
                        // An interrupt during sleep breaks the loop; any other exception from the
                        // ping is ignored and the loop goes on.
                        sleep(1000)
                        // if ping fails, mark the connection as broken
                        Log.i("TcpClient", "ip address" + host)
                        val sbResult = executeCmd("ping -c 1 -w 2 $host")
                        // connect_error is only ever set to true here, never cleared.
                        val ret = sbResult.indexOf("100% packet loss")

                        Log.v("TcpClient", "ret:$ret")
                        if (ret != -1) connect_error = true
                    } catch (e: InterruptedException) {
                        break
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Throws(IOException::class, InterruptedException::class)
        private fun executeCmd(cmd: String): String {
            // The process is run to completion before its output is read; stdout lines and then
            // stderr lines are joined with ';'. The finally block closes the streams and destroys
            // the process even if reading throws.
            val p = Runtime.getRuntime().exec(cmd)
            try {
                p.waitFor()
                val reader = BufferedReader(InputStreamReader(p.inputStream))
                val errorReader = BufferedReader(InputStreamReader(p.errorStream))
                val sb = StringBuilder("")
                var line: String? = null
                while ((reader.readLine().also { line = it }) != null) {
                    sb.append(line)
                    sb.append(";")
                }
                while ((errorReader.readLine().also { line = it }) != null) {
                    sb.append(line)
                    sb.append(";")
                }
                LogUtils.test("sb is$sb")
                return sb.toString()
            } finally {
                p.outputStream.close()
                p.inputStream.close()
                p.errorStream.close()
                p.destroy()
            }
        }
    }

    /**
     * Nothing is sent if bytes is null or no pipeline has been created yet.
     */
    fun sendData(bytes: ByteArray?) {
        if (bytes == null) return
        MyLogger.kLog().d("UDP 9002 发送数据:${bytes.contentToString()}")
        tcpPipeline?.writeData(bytes)
    }
}
