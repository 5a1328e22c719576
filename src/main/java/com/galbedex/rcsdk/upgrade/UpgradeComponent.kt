/*
 * Contract each upgrader implements: it names its component, exposes a progress listener, starts
 * an upgrade from a file path with component-specific args, and can be cancelled.
 */
package com.galbedex.rcsdk.upgrade

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfoListener

internal interface UpgradeComponent {
    val componentType: ComponentType
    var listener: UpgradeInfoListener?
    fun upgrade(filePath: String, args: Array<String>?, callback: CompletionCallback)
    fun cancel(): SkyException?
}
