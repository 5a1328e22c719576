/*
 * Built through Builder, whose setter chains. build leaves the parameter null if it was never set.
 */
package com.galbedex.rcsdk.common.upgrade

class UpgradeParam private constructor(val c10PC12UpgradeParam: C10PC12UpgradeParam?) {
    class Builder {
        private var c10PC12: C10PC12UpgradeParam? = null

        fun C10PC12UpgradeParam(param: C10PC12UpgradeParam) = apply { c10PC12 = param }

        fun build() = UpgradeParam(c10PC12)
    }
}
