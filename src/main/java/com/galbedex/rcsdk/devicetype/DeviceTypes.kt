package com.galbedex.rcsdk.devicetype

/* The devices the internal keys belong to (KeyInfo.keyDeviceClass). */
class AirLinkDevice
class SerialDevice
