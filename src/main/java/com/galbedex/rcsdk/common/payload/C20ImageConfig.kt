/*
 * Image settings that C20Camera's getImageConfig builds from the FLP flip reply.
 */
package com.galbedex.rcsdk.common.payload

class C20ImageConfig(val flip: FlipMode)
