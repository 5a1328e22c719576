/*
 * Day and night modes. C20Camera sends each ordinal as its DNM code.
 */
package com.galbedex.rcsdk.common.payload

enum class C20DayNightMode { AUTO, DAY, NIGHT }
