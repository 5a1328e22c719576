package com.galbedex.rcsdk.common.upgrade

/** What an upgrade is for. */
enum class ComponentType { C10P, EPTZ, C12 }
