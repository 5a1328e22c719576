// Stand-in for the EasyFloat library, which no registry here serves (see EasyFloat.kt).
package com.lzf.easyfloat.enums

/** When a floating window shows: ALL_TIME keeps it over every app until it is dismissed. */
enum class ShowPattern { ALL_TIME }
