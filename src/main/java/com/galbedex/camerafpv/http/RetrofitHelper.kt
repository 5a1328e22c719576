/*
 * Lazily builds one shared Retrofit with Gson conversion and RxJava2 call adapters. On first
 * access, ApiService and DownloadService proxies are created from it.
 */
package com.galbedex.camerafpv.http

import com.galbedex.camerafpv.api.ApiService
import com.galbedex.camerafpv.api.DownloadService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    private var retrofitInstance: Retrofit? = null

    /**
     * Each read builds a fresh client, but it is read only when retrofitInstance is first created.
     */
    private val okHttpClient: OkHttpClient
        get() {
            return OkHttpClient()
                    .newBuilder()
                    .build()
        }

    internal val retrofit: Retrofit?
        get() {
            if (retrofitInstance == null) {
                retrofitInstance = Retrofit.Builder()
                        .baseUrl("http://www.api.example/")
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
            }
            return retrofitInstance
        }

    val service: ApiService by lazy {
        // The !! holds because the getter assigns retrofitInstance before returning it.
        retrofit!!.create(ApiService::class.java)
    }
    val downloadService: DownloadService by lazy { retrofit!!.create(DownloadService::class.java) }
}
