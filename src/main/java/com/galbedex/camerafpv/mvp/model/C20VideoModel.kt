/*
 * Keeps the links to a C20 device in singleton state: the camera side opens a UDP check pipeline
 * for text commands together with a TCP camera payload, and the gimbal side opens a TCP gimbal
 * payload. Replies on the pipeline go to cameraCore, and gimbal connect events and incoming bytes
 * go to the child delegate. The create methods must run first, because until then every write and
 * query finds a null field and does nothing. The close methods disconnect the links and null the
 * fields, and onDetach only drops the delegate.
 */
package com.galbedex.camerafpv.mvp.model

import com.galbedex.camerafpv.base.mvp.BaseModel
import com.galbedex.camerafpv.bean.ChildDelegate
import com.galbedex.camerafpv.enums.TempEnum
import com.galbedex.camerafpv.mvp.contract.C20VideoContract
import com.galbedex.rcsdk.PayloadManager
import com.galbedex.rcsdk.PipelineManager
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.C20Camera
import com.galbedex.rcsdk.common.payload.C20Gimbal
import com.galbedex.rcsdk.common.payload.PayloadType
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.TopCameraCore

import kotlin.text.Charsets

object C20VideoModel: BaseModel(), C20VideoContract.Model {
    /**
     * Stays null until the matching create call succeeds, and the close calls reset it to null.
     */
    private var c20Camera:C20Camera? = null
    private var c20Gimbal:C20Gimbal? = null
    /**
     * Receives only gimbal events. The camera payload's listener forwards nothing.
     */
    private var delegate: ChildDelegate? = null

    /**
     * Shared by cameraCore for both its connection state and its writes, so cameraCore can only
     * work between createCameraConnect and closeCameraConnect.
     */
    private var checkPipeline: Pipeline? = null

    // Camera command core that talks over the UDP check pipeline
    private val cameraCore: TopCameraCore = object : TopCameraCore() {
        // Reports false while no pipeline exists, before createCameraConnect or after
        // closeCameraConnect.
        override val isConnected: Boolean
            get() = checkPipeline?.isConnected() ?: false

        // Encodes the command as UTF-8 and silently drops it when there is no pipeline.
        override fun writeData(cmd: String) {
            checkPipeline?.let {
                val datas = cmd.toByteArray(Charsets.UTF_8)
                it.writeData(datas)
            }
        }
    }

    override fun createCameraConnect(host:String?, port:Int){
        // The pipeline uses the fixed numbers given here and never uses port, which only reaches
        // the TCP camera payload below. A null host throws here before anything is opened.
        checkPipeline = PipelineManager.createUDPPipeline(5000, host!!, 5000)
        checkPipeline?.setOnCommListener(object : CommListener {
            override fun onConnectSuccess() {
            }

            override fun onConnectFail(error: SkyException?) {

            }

            // Each reply is decoded to a String and handed to cameraCore.receiveData, which is
            // where answers to cameraCore queries such as getCameraModel arrive.
            override fun onReadData(data: ByteArray?) {
                data?.let {
                    cameraCore.receiveData(String(it))
                }
            }

            override fun onDisconnect() {
            }
        })
        // The listener is attached before connecting so that any event raised by the connect
        // reaches it.
        checkPipeline?.let {
            PipelineManager.connectPipeline(it)
        }

        // The safe cast leaves c20Camera null if another payload type comes back, and then nothing
        // is connected.
        c20Camera = PayloadManager.createTCPPayload(
            PayloadType.C20_CAMERA,
            host,
            port
        ) as? C20Camera

        c20Camera?.let { payload ->
            payload.setCommListener(object : CommListener {
                override fun onConnectSuccess() {

                }

                override fun onConnectFail(error: SkyException?) {

                }

                override fun onReadData(data: ByteArray?) {

                }

                override fun onDisconnect() {

                }
            })
            PayloadManager.connectPayload(payload)
        }
    }
    override fun createGimbalConnect(host:String?, port: Int){
        // A null host throws here, and a payload of the wrong type leaves c20Gimbal null.
        c20Gimbal = PayloadManager.createTCPPayload(
            PayloadType.C20_GIMBAL,
            host!!,
            port
        ) as? C20Gimbal

        c20Gimbal?.let { payload ->
            payload.setCommListener(object : CommListener {
                override fun onConnectSuccess() {
                    // Only the gimbal link notifies the delegate of a connection.
                    delegate?.onConnect()
                }

                override fun onConnectFail(error: SkyException?) {

                }

                override fun onReadData(data: ByteArray?) {
                    data?.let {
                        // The whole received buffer is forwarded along with its length.
                        delegate?.onReceive(it, it.size)
                    }
                }

                override fun onDisconnect() {

                }
            })
            PayloadManager.connectPayload(payload)
        }
    }

    /**
     * Each step is guarded, so calling this twice, or before createCameraConnect, does nothing.
     */
    override fun closeCameraConnect() {
        c20Camera?.let {
            PayloadManager.disconnectPayload(it)
        }
        c20Camera = null
        checkPipeline?.let {
            PipelineManager.disconnectPipeline(it)
        }
        checkPipeline = null
    }

    override fun closeGimbalConnect() {
        c20Gimbal?.let {
            PayloadManager.disconnectPayload(it)
        }
        c20Gimbal = null
    }

    override val c20CameraPayload: C20Camera? get() {
        return c20Camera
    }

    override val c20GimbalPayload: C20Gimbal? get() {
        return c20Gimbal
    }

    override fun setChildDelegate(delegate: ChildDelegate?) {
        this.delegate = delegate
    }


    /**
     * The command goes to the gimbal, not the camera. Kotlin's toByteArray defaults to UTF-8, and
     * nothing is sent when no gimbal is connected.
     */
    override fun setTempMode(temp: TempEnum){
        c20Gimbal?.let {
            it.writeData(temp.cmd.toByteArray())
        }
    }

    /**
     * Sends the bytes unchanged, or drops them when no gimbal payload exists.
     */
    override fun sendData(datas: ByteArray) {
        c20Gimbal?.writeData(datas)
    }

    /**
     * The answer arrives through callBack, so this needs createCameraConnect to have opened the
     * check pipeline first.
     */
    fun getCameraModel(callBack: CompletionCallbackWith<String>){
        cameraCore.getCameraModel(callBack)
    }

    /**
     * Drops the delegate so later gimbal callbacks reach no one, while the connections stay open
     * until the close calls.
     */
    override fun onDetach() {
        super.onDetach()
        delegate = null
    }
}
