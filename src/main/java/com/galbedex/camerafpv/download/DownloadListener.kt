/*
 * Callbacks a download reports through: start, integer percent progress, finish with the file
 * path, or failure text.
 */
package com.galbedex.camerafpv.download

interface DownloadListener{
        fun onStart()

        /**
         * 进度
         */
        fun onProgress(progress: Int)

        /**
         * 完成
         */
        fun onFinish(path: String?)

        /**
         * 失败
         */
        fun onFail(errorInfo: String?)

    }
