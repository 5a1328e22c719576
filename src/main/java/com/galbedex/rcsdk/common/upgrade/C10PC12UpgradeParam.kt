package com.galbedex.rcsdk.common.upgrade

/** Where the camera is, and the name the uploaded file gets there ("" for the default). */
class C10PC12UpgradeParam(val ip: String, val remoteFileName: String)
