package com.galbedex.rcsdk.device

/* The devices the air-link keys belong to (KeyInfo.keyDeviceClass). */
class AirLinkDevice
class SignalDevice
class H12Device
class Uart16Device
class H16Device
class H30Device
class H30UartDevice
