/*
 * Drives the C12 screen's temperature calibration, gimbal firmware update, camera firmware upgrade
 * and app update offer through Robolectric. Each screen is opened by following the intent the
 * previous screen started, as a user's taps would. Files published under target/update-server
 * answer the update checks. The state StandIn reports shows what the device side received, its
 * version and the image it ended with. Every controller a test builds is recorded in opened and
 * torn down newest first after the test, and the download folder is deleted so each test publishes
 * its own files.
 */
package com.galbedex.camerafpv.ui

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.ui.activity.SettingActivity
import com.galbedex.camerafpv.ui.activity.TempCalcActivity
import com.galbedex.camerafpv.ui.activity.UpdateActivity
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.UpdateServer
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.latestDialog
import com.galbedex.testing.latestToast
import com.galbedex.testing.pass
import com.galbedex.testing.pickMenuItem
import com.galbedex.testing.unlockCalibration
import com.galbedex.testing.pressButton
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest
import kotlin.random.Random

/** The temperature and gimbal update screens, reached from the C12 screen as the app does, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class UpdateScreensTest {
    /**
     * Holds controllers in the order they were built. close destroys them in reverse, so a screen
     * goes before the one that started it. leave removes the last one itself so it is not
     * destroyed twice.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A relative path, so it resolves against the directory the tests run in. publish and the app
     * update tests write the served files under it.
     */
    private val server = File("target/update-server")

    @After
    fun close() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        // Removes only the download tree, so files published by one test never answer another
        // test's check.
        server.resolve("download").deleteRecursively()
    }

    /**
     * Starts the app with C12 as the chosen device and records the controller for teardown.
     */
    private fun c12(): C12VideoActivity = Screens.start(SelectDeviceEnum.C12).also { opened += it }.get() as C12VideoActivity

    private fun <T : android.app.Activity> follow(from: android.app.Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the shadow's queue, so each started screen can
        // be followed once. Building from that same intent keeps its extras.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()
    }

    @Test
    fun temperatureIsPolledAndCalibratedFromTheCalibrationMenu() {
        val screen = c12()
        // The calibration menu item is picked only after unlockCalibration.
        screen.unlockCalibration()
        pickMenuItem(R.id.item_temp_cal)
        val temp = follow(screen, TempCalcActivity::class.java)
        val current = temp.findViewById<TextView>(R.id.tv_temp_data)
        val calibration = temp.findViewById<TextView>(R.id.tv_temp_calc_data)
        // Each round passes 1000 and then waits on a condition that is never true, so only time
        // goes by. After two rounds the poll shows 25.3 and the calibration line is still in its
        // first state.
        repeat(2) { pass(1000); awaitOnMain(1) { false } }
        assertEquals(app.getString(R.string.menu_video_temp_cur, 25.3f), current.text.toString())
        assertEquals(app.getString(R.string.menu_video_temp_calc_cur_1), calibration.text.toString())
        shadowOf(temp).clickMenuItem(R.id.item_temp_calc_now)
        // Confirming the dialog sends "AT+TEMP -c1". Four more rounds later, the calibration line
        // holds the pair 24.8 and 25.8.
        latestDialog()!!.pressButton()
        assertTrue(StandIn.received("AT+TEMP -c1"))
        awaitOnMain { latestToast() == app.getString(R.string.message_tip_operation_succeed) }
        repeat(4) { pass(1000); awaitOnMain(1) { false } }
        assertEquals(app.getString(R.string.menu_video_temp_calc_cur_3, 24.8f, 25.8f), calibration.text.toString())
        // The test read button sends the text checked below.
        temp.findViewById<View>(R.id.btn_test_read).performClick()
        assertTrue(StandIn.received("5000 AT+VER -?"))
    }

    /** The gimbal update screen, opened from the C12 screen's settings, firmware row, first item. */
    private fun updateScreen(): UpdateActivity {
        val screen = c12()
        screen.findViewById<View>(R.id.floating_action_settings).performClick()
        val settings = follow(screen, SettingActivity::class.java)
        settings.findViewById<View>(R.id.view_firmware_upgrade).performClick()
        (latestDialog() as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        return follow(settings, UpdateActivity::class.java)
    }

    /** Puts a firmware and its version file on the update server; returns the firmware's md5. */
    private fun publish(versionCode: Double, size: Int): String {
        // A fixed seed gives the same firmware bytes every run. The returned md5 can then be
        // compared with what StandIn reports once the image arrives.
        val firmware = Random(7).nextBytes(size)
        server.resolve("download/fw").mkdirs()
        server.resolve("download/fw/c12-mcu.bin").writeBytes(firmware)
        // versionCodeStr is the Double printed, so 1.3 gives "1.3". The device reports 1.2, so
        // publishing 1.3 needs an update and publishing 1.2 does not.
        val info = JSONObject().put("name", "C12").put("versionCode", versionCode).put("versionCodeStr", "$versionCode")
            .put("versionName", "c12-mcu.bin").put("brief", "").put("downloadUrl", "http://www.api.example/download/fw/c12-mcu.bin")
        // The version list is a JSON array holding this one entry.
        server.resolve("download/app/app-Remote-control-mcu-update.json").apply { parentFile!!.mkdirs() }.writeText(JSONArray().put(info).toString())
        // Lowercase hex with two digits per byte, giving 32 characters for MD5's 16 bytes.
        return MessageDigest.getInstance("MD5").digest(firmware).joinToString("") { "%02x".format(it) }
    }

    private fun upgrade(update: UpdateActivity, md5: String) {
        update.findViewById<View>(R.id.btn_check_update).performClick()
        val data = update.findViewById<TextView>(R.id.tv_upadte_data)
        // Waits until the check's text shows need_update, then ":" and yes. It then checks that
        // the text starts with the device line for C12 at 1.2.
        awaitOnMain { data.text.contains(app.getString(R.string.need_update) + ":" + app.getString(R.string.yes)) }
        assertTrue(data.text.toString(), data.text.startsWith(app.getString(R.string.device_information_cur, "C12", "1.2")))
        assertTrue(update.findViewById<View>(R.id.btn_upgrade_now).isEnabled)
        update.findViewById<View>(R.id.btn_upgrade_now).performClick()
        // pass(100) runs inside the condition, so time moves on at every check until StandIn's
        // image md5 equals the published one.
        awaitOnMain(10) {
            pass(100)
            StandIn.state().optString("mcu_image_md5") == md5
        }
        assertEquals(md5, StandIn.state().optString("mcu_image_md5"))
        awaitOnMain { latestToast() == app.getString(R.string.upgrade_successful) }
        assertEquals(app.getString(R.string.upgrade_successful), latestToast())
        // A finished upgrade leaves the success toast and a progress text of 100%.
        assertEquals("100%", update.findViewById<TextView>(R.id.tv_update_progress).text.toString())
    }

    @Test
    fun checkFindsANewerFirmwareAndUpgradeSendsItFrameByFrame() {
        val md5 = publish(1.3, 1000)
        upgrade(updateScreen(), md5)
        val frames = StandIn.state().getJSONArray("received").toString()
        // frames is the whole received array as one string, so the checks and counts below look
        // for occurrences within it.
        assertTrue(frames.contains("AT+VER -b1") && frames.contains("AT+VER -k123456"))
        // The -f field carries the image size in five digits, so 1000 appears as 01000. This frame
        // header shows up four times for a 1000 byte image.
        assertEquals(4, Regex("AT\\+UPDATA -f01000 -n").findAll(frames).count())
    }

    @Test
    fun aRefusedFrameIsSentAgainFromThatFrame() {
        val md5 = publish(1.3, 700)
        val update = updateScreen()
        // REFUSE 1 is set after the screen is open and before the upgrade starts.
        StandIn.command("REFUSE 1")
        upgrade(update, md5)
        // With 700 bytes the header reads -f00700. Frame -n001 appears twice, once refused and
        // once sent again, and the upgrade still ends with the full md5.
        assertEquals(2, Regex("AT\\+UPDATA -f00700 -n001").findAll(StandIn.state().getJSONArray("received").toString()).count())
    }

    @Test
    fun theSameVersionNeedsNoUpdate() {
        // Publishing 1.2, the same version the device reports, leaves the upgrade button disabled.
        publish(1.2, 100)
        val update = updateScreen()
        update.findViewById<View>(R.id.btn_check_update).performClick()
        val data = update.findViewById<TextView>(R.id.tv_upadte_data)
        awaitOnMain { data.text.contains(app.getString(R.string.need_update)) }
        assertTrue(data.text.contains(app.getString(R.string.need_update) + ":" + app.getString(R.string.no)))
        assertTrue(!update.findViewById<View>(R.id.btn_upgrade_now).isEnabled)
    }

    @Test
    fun anUnreachableServerIsReportedAndTheDeviceVersionStillShown() {
        publish(1.3, 100)
        val update = updateScreen()
        // Only the check runs inside unreachable; the toast and the device line are asserted after
        // that block ends.
        UpdateServer.unreachable {
            update.findViewById<View>(R.id.btn_check_update).performClick()
            awaitOnMain { latestToast() == app.getString(R.string.server_request_error) }
        }
        assertEquals(app.getString(R.string.server_request_error), latestToast())
        // The device version line still comes first even though the server check failed.
        assertTrue(update.findViewById<TextView>(R.id.tv_upadte_data).text.startsWith(app.getString(R.string.device_information_cur, "C12", "1.2")))
        assertTrue(!update.findViewById<View>(R.id.btn_upgrade_now).isEnabled)
    }

    @Test
    fun developerSwitchShowsTheTestPanelOnTheTwelfthTap() {
        val update = updateScreen()
        val panel = update.findViewById<View>(R.id.rl_test)
        val before = panel.visibility
        // Eleven taps leave the panel as it was, and the twelfth tap changes its visibility.
        repeat(11) { update.findViewById<View>(R.id.tv_enable_test).performClick() }
        assertEquals(before, panel.visibility)
        update.findViewById<View>(R.id.tv_enable_test).performClick()
        assertTrue(panel.visibility != before)
    }

    @Test
    fun aNewerAppOnTheServerIsOfferedAndDownloadedOnConfirm() {
        // Seeded bytes let the downloaded file be compared with the served one byte for byte.
        val apk = Random(3).nextBytes(5000)
        server.resolve("download/app").mkdirs()
        server.resolve("download/app/camerafpv-68.apk").writeBytes(apk)
        // versionCode 68 is offered here, while 67 in the next test is not.
        val info = JSONObject().put("appName", "GalbedexCameraFPV").put("versionCode", 68).put("versionName", "3.1.11")
            .put("updateTitleEn", "CameraFPV 3.1.11").put("briefEn", "Fixes").put("updateApkUrl", "http://www.api.example/download/app/camerafpv-68.apk")
        server.resolve("download/app/app-update.json").writeText(JSONArray().put(info).toString())
        c12()
        // Starting the C12 screen alone leads to the offer being started; the test waits until
        // some activity start is queued.
        awaitOnMain { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        // The queued start must be the app update offer.
        assertEquals(update.UpdateAppActivity::class.java.name, intent.component?.className)
        val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)
        // The active network is marked as Wi-Fi before the offer screen is built, so the screen
        // sees that transport from its start.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI) })
        val offer = Robolectric.buildActivity(update.UpdateAppActivity::class.java, intent).setup().also { opened += it }.get()
        // Confirming the dialog downloads the apk into the app's external files folder under the
        // apk's name. The file is read only once the offer is finishing.
        latestDialog()!!.pressButton()
        val file = File(offer.getExternalFilesDir(null), "camerafpv-68.apk")
        awaitOnMain { offer.isFinishing }
        assertTrue(file.readBytes().contentEquals(apk))
    }

    @Test
    fun theSameAppVersionOnTheServerOffersNothing() {
        val info = JSONObject().put("appName", "GalbedexCameraFPV").put("versionCode", 67).put("updateApkUrl", "http://www.api.example/x.apk")
        server.resolve("download/app").mkdirs()
        server.resolve("download/app/app-update.json").writeText(JSONArray().put(info).toString())
        c12()
        // Waits on a never-true condition only to give the check time, then expects that nothing
        // was started.
        awaitOnMain(2) { false }
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    /** The camera upgrade screen, opened from the C12 screen's settings, firmware row, second item. */
    private fun upgradeScreen(): com.galbedex.camerafpv.ui.activity.UpgradeActivity {
        val screen = c12()
        screen.findViewById<View>(R.id.floating_action_settings).performClick()
        val settings = follow(screen, SettingActivity::class.java)
        settings.findViewById<View>(R.id.view_firmware_upgrade).performClick()
        (latestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        return follow(settings, com.galbedex.camerafpv.ui.activity.UpgradeActivity::class.java)
    }

    /**
     * Builds a zip holding a version entry with the given text and a 50,000 byte firmware.bin from
     * a fixed seed. The file name is what the screen judges, as the notes.zip case shows.
     */
    private fun cameraFirmware(name: String, version: String): File = File(app.cacheDir, name).also { file ->
        java.util.zip.ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(java.util.zip.ZipEntry("version"))
            zip.write(version.toByteArray())
            zip.putNextEntry(java.util.zip.ZipEntry("firmware.bin"))
            zip.write(Random(5).nextBytes(50_000))
        }
    }

    /** Picks the file in the file picker the screen's menu opens. */
    private fun pick(upgrade: android.app.Activity, file: File) {
        // All-files access granted, as the picker needs from Android 11.
        shadowOf(app.packageManager).setPackagesForUid(android.os.Process.myUid(), app.packageName)
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(app.getExternalFilesDir(null)!!.parentFile!!.path)
        shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            android.os.Process.myUid(), app.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        // The menu item starts the picker for a result. That result is answered directly with the
        // chosen file, as a list of EssFile under extra_result_selection.
        shadowOf(upgrade).clickMenuItem(R.id.item_local_firmware)
        val request = shadowOf(upgrade).nextStartedActivityForResult
        shadowOf(upgrade).receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent()
            .putExtra("extra_result_selection", arrayListOf(com.zlylib.fileselectorlib.bean.EssFile(file))))
    }

    private fun awaitUpgrade(upgrade: android.app.Activity, version: String) {
        // Both conditions must hold at once: StandIn's version equals the new one and the latest
        // toast is the success text.
        awaitOnMain(60) { StandIn.state().getString("version") == version && latestToast() == app.getString(R.string.upgrade_successful) }
        assertEquals(version, StandIn.state().getString("version"))
        assertEquals(app.getString(R.string.upgrade_successful), latestToast())
        assertEquals("100%", upgrade.findViewById<TextView>(R.id.tv_update_progress).text.toString())
    }

    @Test
    fun aLocalCameraFirmwareIsUpgradedWithItsProgressShown() {
        val upgrade = upgradeScreen()
        pick(upgrade, cameraFirmware("notes.zip", "0.3.1"))
        // The same contents under the name notes.zip are rejected, while update_c12.zip is
        // accepted and enables the button.
        assertEquals(app.getString(R.string.selected_err_upgrade_file), latestToast())
        pick(upgrade, cameraFirmware("update_c12.zip", "0.3.1"))
        assertTrue(upgrade.findViewById<View>(R.id.btn_upgrade_now).isEnabled)
        upgrade.findViewById<View>(R.id.btn_upgrade_now).performClick()
        awaitUpgrade(upgrade, "0.3.1")
    }

    @Test
    fun theOnlineCheckFindsTheCameraFirmwareAndUpgradeDownloadsIt() {
        // The file name on the server matches versionName, and versionCodeStr "0.3.2" is the text
        // the check shows.
        val zip = cameraFirmware("upgrade_c12_0.3.2.zip", "0.3.2")
        server.resolve("download/fw").mkdirs()
        zip.copyTo(server.resolve("download/fw/upgrade_c12_0.3.2.zip"), true)
        val info = JSONObject().put("name", "C12Camera").put("versionCode", 0.32).put("versionCodeStr", "0.3.2")
            .put("versionName", "upgrade_c12_0.3.2.zip").put("brief", "").put("downloadUrl", "http://www.api.example/download/fw/upgrade_c12_0.3.2.zip")
        server.resolve("download/app/app-Remote-control-mcu-update.json").apply { parentFile!!.mkdirs() }.writeText(JSONArray().put(info).toString())
        val upgrade = upgradeScreen()
        upgrade.findViewById<View>(R.id.btn_check_update).performClick()
        // The device starts at 0.2.8, so finding 0.3.2 enables the upgrade.
        awaitOnMain { upgrade.findViewById<View>(R.id.btn_upgrade_now).isEnabled }
        assertTrue(upgrade.findViewById<TextView>(R.id.tv_upadte_data).text.contains("0.3.2"))
        upgrade.findViewById<View>(R.id.btn_upgrade_now).performClick()
        awaitUpgrade(upgrade, "0.3.2")
    }

    @Test
    fun aRefusedCameraUpgradeIsShownAsAFailure() {
        val upgrade = upgradeScreen()
        // CORRUPT 1 is set before the pick, and finally turns it off even when an assertion fails.
        StandIn.command("CORRUPT 1")
        try {
            pick(upgrade, cameraFirmware("update_c12.zip", "0.3.3"))
            upgrade.findViewById<View>(R.id.btn_upgrade_now).performClick()
            // Waits for a toast that is neither the success text nor the "selected" notice the
            // pick shows, so the toast checked next is the upgrade's outcome.
            awaitOnMain(60) { latestToast()?.contains(app.getString(R.string.upgrade_successful)) == false && latestToast() != app.getString(R.string.selected) + "update_c12.zip" }
            assertTrue(latestToast() != app.getString(R.string.upgrade_successful))
            // The device keeps its starting version 0.2.8.
            assertEquals("0.2.8", StandIn.state().getString("version"))
        } finally {
            StandIn.command("CORRUPT 0")
        }
    }

    @Test
    fun leavingTheScreenStopsTheUpgradeSoTheNextOneStarts() {
        // With SILENT 1 the first upgrade reaches the transfer message and is then left while it
        // waits.
        StandIn.command("SILENT 1")
        val first = upgradeScreen()
        pick(first, cameraFirmware("update_c12.zip", "0.3.4"))
        first.findViewById<View>(R.id.btn_upgrade_now).performClick()
        val transferred = app.getString(R.string.firmware_transfer_success)
        awaitOnMain(10) { first.findViewById<TextView>(R.id.tv_upgrade_remind).text.startsWith(transferred) }
        assertTrue(first.findViewById<TextView>(R.id.tv_upgrade_remind).text.startsWith(transferred))
        leave(first)
        // SILENT is turned off only after the first screen is gone. The second upgrade must reach
        // the same transfer message, showing the first upgrade no longer holds the upgrader.
        StandIn.command("SILENT 0")
        val second = upgradeScreen()
        pick(second, cameraFirmware("update_c12.zip", "0.3.4"))
        second.findViewById<View>(R.id.btn_upgrade_now).performClick()
        awaitOnMain(10) { second.findViewById<TextView>(R.id.tv_upgrade_remind).text.startsWith(transferred) }
        assertTrue(second.findViewById<TextView>(R.id.tv_upgrade_remind).text.startsWith(transferred))
        leave(second)
    }

    /** Leaves the upgrade screen (the last one opened) as the back key does, and waits for the stop. */
    private fun leave(upgrade: android.app.Activity) {
        upgrade.finish()
        // The last controller in opened must belong to this screen; removing it keeps close from
        // destroying it again.
        opened.removeAt(opened.size - 1).pause().stop().destroy()
        // The stop takes effect once the step under way (the 2.5 s before AT+UPGRADE) ends; the
        // unanswered upgrade itself would hold the upgrader for 18 s.
        awaitOnMain(5) { false }
    }

    @Test
    fun aLocalGimbalFirmwareIsSentAfterTheVersionIsReadAndASilentDeviceIsAskedAgain() {
        val update = updateScreen()
        shadowOf(update).clickMenuItem(R.id.item_local_firmware)
        // Before any version is read, choosing local firmware is refused with the check-version
        // toast.
        assertEquals(app.getString(R.string.selected_err_check_firmware_version), latestToast())
        update.findViewById<View>(R.id.btn_check_update).performClick()
        // Any text in the data field shows the version has been read, which the local pick needs.
        awaitOnMain { update.findViewById<TextView>(R.id.tv_upadte_data).text.isNotEmpty() }
        val firmware = File(app.cacheDir, "C12-local.bin").apply { writeBytes(Random(9).nextBytes(600)) }
        pick(update, firmware)
        assertTrue(update.findViewById<View>(R.id.btn_upgrade_now).isEnabled)
        // SILENT 1 is on while the upgrade starts, and after 2000 passes boot is still 0.
        StandIn.command("SILENT 1")
        update.findViewById<View>(R.id.btn_upgrade_now).performClick()
        pass(2000)
        awaitOnMain(1) { false }
        assertEquals(0, StandIn.state().getInt("boot"))
        // Once SILENT is off the device is asked again. The loop passes 500 per check until the
        // md5 of the 600 byte image arrives.
        StandIn.command("SILENT 0")
        val md5 = MessageDigest.getInstance("MD5").digest(firmware.readBytes()).joinToString("") { "%02x".format(it) }
        awaitOnMain(10) {
            pass(500)
            StandIn.state().optString("mcu_image_md5") == md5
        }
        assertEquals(md5, StandIn.state().optString("mcu_image_md5"))
    }

    @Test
    fun aServerThatAnswersNoVersionListIsReportedAndTheDeviceVersionStillShown() {
        server.resolve("download/app").mkdirs()
        // An HTML page stands where the JSON version list is expected.
        server.resolve("download/app/app-Remote-control-mcu-update.json").writeText("<html>maintenance</html>")
        val upgrade = upgradeScreen()
        upgrade.findViewById<View>(R.id.btn_check_update).performClick()
        awaitOnMain { latestToast() == app.getString(R.string.server_request_error) }
        assertEquals(app.getString(R.string.server_request_error), latestToast())
        // The device version 0.2.8 is still filled in after the error, and the upgrade stays
        // disabled.
        awaitOnMain { upgrade.findViewById<TextView>(R.id.tv_upadte_data).text.contains("0.2.8") }
        assertTrue(upgrade.findViewById<TextView>(R.id.tv_upadte_data).text.contains("0.2.8"))
        assertTrue(!upgrade.findViewById<View>(R.id.btn_upgrade_now).isEnabled)
    }
}
