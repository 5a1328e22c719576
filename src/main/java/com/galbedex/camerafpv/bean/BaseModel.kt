/*
 * Serializable base type that lets model classes like AppVersionInfo be serialized.
 */
package com.galbedex.camerafpv.bean

import java.io.Serializable

open class BaseModel:Serializable
