// Stand-in for the EasyFloat library, which no registry here serves (see EasyFloat.kt).
package com.lzf.easyfloat.interfaces

interface OnPermissionResult {
    fun permissionResult(isOpen: Boolean)
}
