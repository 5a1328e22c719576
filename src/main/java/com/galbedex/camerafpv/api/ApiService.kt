/*
 * Declares Retrofit GET calls, resolved against the client's base URL, that fetch JSON lists
 * describing app updates and current and older remote-control MCU firmware.
 */
package com.galbedex.camerafpv.api

import com.galbedex.camerafpv.bean.AppVersionInfo
import com.galbedex.camerafpv.bean.MCUFirmwareInfo
import retrofit2.Call
import retrofit2.http.GET

interface ApiService {

    @GET("download/app/app-update.json")
    fun checkUpdateVersion() : Call<List<AppVersionInfo>>

    @GET("download/app/app-Remote-control-mcu-update.json")
    fun firmwareVersionJson(): Call<List<MCUFirmwareInfo>>

    @GET("download/app/app-old-Remote-control-mcu-update.json")
    fun oldFirmwareVersionJson(): Call<List<MCUFirmwareInfo>>
}
