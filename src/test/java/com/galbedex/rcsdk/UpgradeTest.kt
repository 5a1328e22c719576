/*
 * Runs offline firmware upgrades of StandIn's camera through UpgradeManager and checks the order
 * of progress states the listener sees. upgrade builds a zip holding a version entry and a 200
 * 000-byte firmware.bin, starts the upgrade, then waits until the state comes back to IDLE. The
 * tests cover a full C12 run, C10P and EPTZ runs, a StandIn that stops replying, and a transfer
 * StandIn treats as damaged. tearDown removes the listener and clears both StandIn modes.
 */
package com.galbedex.rcsdk

import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.C10PC12UpgradeParam
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeInfoListener
import com.galbedex.rcsdk.common.upgrade.UpgradeParam
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState.IDLE
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState.INITIALIZING
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState.TRANSFERRING
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState.TRANSFER_SUCCESS
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState.UPGRADE_FAILED
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState.UPGRADE_SUCCESS
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState.UPGRADING
import com.galbedex.testing.Outcome
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Camera firmware upgrades through UpgradeManager and FirmwareUpgrader against the stand-in camera. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    /**
     * Holds states in order with consecutive repeats dropped, since updates can report the same
     * state many times.
     */
    private val states = CopyOnWriteArrayList<UpgradeProgressState>()
    /**
     * Every reported error is kept, repeats included; it is used only in failure messages.
     */
    private val errors = CopyOnWriteArrayList<SkyException>()
    private val listener = object : UpgradeInfoListener {
        override fun onUpdated(upgradeInfo: UpgradeInfo) {
            if (states.lastOrNull() != upgradeInfo.upgradeState) states.add(upgradeInfo.upgradeState)
            upgradeInfo.error?.let { errors.add(it) }
        }
    }

    @After
    fun tearDown() {
        // Removed so that later upgrades do not feed this test's lists.
        UpgradeManager.removeUpgradeInfoListener(listener)
        StandIn.command("CORRUPT 0")
        StandIn.command("SILENT 0")
    }

    private fun upgrade(type: ComponentType, version: String): List<UpgradeProgressState> {
        // Named by version, so each call writes its own file in the app cache.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "upgrade_$version.zip")
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("version"))
            zip.write(version.toByteArray())
            zip.putNextEntry(ZipEntry("firmware.bin"))
            // The byte values wrap past 127, so the 200 000 bytes repeat the range of a byte.
            zip.write(ByteArray(200_000) { it.toByte() })
        }
        UpgradeManager.addUpgradeInfoListener(listener)
        val accepted = Outcome<Unit>()
        UpgradeManager.startOfflineUpgrade(type, UpgradeParam.Builder().C10PC12UpgradeParam(C10PC12UpgradeParam(StandIn.IP, "")).build(),
            file.absolutePath, accepted)
        // accepted only tells whether the upgrade started; its progress arrives through the
        // listener.
        assertEquals(null, accepted.error())
        // Waits up to 60 s for the run to end at IDLE; size > 1 skips an IDLE that may be reported
        // before the run begins.
        awaitOnMain(60) { states.size > 1 && states.last() == IDLE }
        return states.toList()
    }

    @Test
    fun c12UpgradeGoesThroughItsStatesToTheNewVersion() {
        assertEquals(listOf(INITIALIZING, TRANSFERRING, TRANSFER_SUCCESS, UPGRADING, UPGRADE_SUCCESS, IDLE), upgrade(ComponentType.C12, "0.3.1"))
        assertEquals("0.3.1", StandIn.state().getString("version"))
    }

    @Test
    fun c10pAndEptzUpgradesReachTheirNewVersions() {
        for ((type, version) in listOf(ComponentType.C10P to "0.3.3", ComponentType.EPTZ to "0.3.4")) {
            // states is shared by both runs and the wait ends on IDLE, so it is cleared before
            // each run; errors is not.
            states.clear()
            val seen = upgrade(type, version)
            // The state before the final IDLE must be UPGRADE_SUCCESS; the message shows the
            // states and errors collected so far.
            assertEquals("$type: $seen $errors", UPGRADE_SUCCESS, seen.dropLast(1).last())
            assertEquals(version, StandIn.state().getString("version"))
        }
    }

    @Test
    fun aSilentDeviceFailsTheUpgrade() {
        // StandIn stops replying, so the run must fail and never succeed.
        StandIn.command("SILENT 1")
        val seen = upgrade(ComponentType.C12, "0.3.5")
        assertTrue(seen.toString(), UPGRADE_FAILED in seen && UPGRADE_SUCCESS !in seen)
    }

    @Test
    fun aTransferThatArrivesDamagedIsRefused() {
        StandIn.command("CORRUPT 1")
        val seen = upgrade(ComponentType.C10P, "0.3.2")
        // A damaged transfer must fail before the run reaches UPGRADING.
        assertTrue(seen.toString(), UPGRADE_FAILED in seen && UPGRADING !in seen)
    }
}
