// Stand-in for the EasyFloat library, which no registry here serves (see EasyFloat.kt).
package com.lzf.easyfloat.enums

/** Where a dragged window settles: DEFAULT leaves it where it is. */
enum class SidePattern { DEFAULT }
