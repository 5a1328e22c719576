/*
 * Resolutions. The ordinal is the RES code, so their order matters.
 */
package com.galbedex.rcsdk.common.payload

enum class C20Resolution { C20_720P, C20_1080P, C20_960P, C20_3M, UNKNOWN }
