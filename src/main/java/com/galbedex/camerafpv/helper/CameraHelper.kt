/*
 * Declares an empty class with no members, state or behavior.
 */
package com.galbedex.camerafpv.helper

class CameraHelper
