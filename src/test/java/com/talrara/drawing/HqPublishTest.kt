/*
 * Drives HqPublishActivity against a DrawingApiServer started for each test. It checks which own
 * drawings or pictures get attached, which buttons refuse once the attachment limit is reached,
 * and what the server lists after a publish. setUp registers a local broadcast receiver that
 * stores the published-drawing intent in published. The publish helper reads the category id and
 * sent drawing from that intent and checks them against the server's category listing.
 * publishScreen waits until the category label has a tag, which the tests take to mean the
 * categories have loaded.
 */
package com.talrara.drawing

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.nex3z.flowlayout.FlowLayout
import com.talrara.drawing.ScreenKit.click
import com.talrara.drawing.ScreenKit.clickMenu
import com.talrara.drawing.ScreenKit.type
import com.talrara.drawing.ScreenKit.waitFor
import com.talrara.drawing.ScreenKit.waitForToast
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.provider.HqDrawingsMgr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.DrawingApiServer
import java.io.File

/** Publishing own drawings or pictures to the server stand-in, and what the screen refuses. */
@RunWith(RobolectricTestRunner::class)
class HqPublishTest {
    private lateinit var server: DrawingApiServer
    /**
     * Stays null unless the publish broadcast arrives. The refusal tests assert that it is still
     * null.
     */
    private var published: Intent? = null

    @Before fun setUp() {
        server = ScreenKit.startServer()
        // The drawings folder must exist before drawings() or the picker write into it.
        File(HqDrawingsMgr.getInstance().GetFullFile("")).mkdirs()
        LocalBroadcastManager.getInstance(ScreenKit.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { published = intent }
        }, IntentFilter(HqConsts.BROADCAST_NEWDRAWING_PUBLISHED))
    }

    @After fun tearDown() = ScreenKit.stopServer(server)

    private fun publishScreen(): HqPublishActivity {
        val screen = Robolectric.buildActivity(HqPublishActivity::class.java).setup().visible().get()
        waitFor("categories") { screen.findViewById<TextView>(R.id.currcat).tag != null }
        return screen
    }

    /**
     * Only children tagged with a drawing file count as attachments. Untagged children, such as
     * the image placeholder, are dropped by mapNotNull.
     */
    private fun attached(a: HqPublishActivity) = a.findViewById<FlowLayout>(R.id.drawingimgs).let { box ->
        (0 until box.childCount).mapNotNull { box.getChildAt(it).getTag(R.id.tag_drawing_file) as File? }
    }

    /**
     * Toasts are reset first, so ScreenKit.toast reports the toast caused by this click and not an
     * earlier one.
     */
    private fun refused(a: HqPublishActivity, button: Int) {
        ShadowToast.reset()
        click(a, button)
        assertEquals(a.getString(R.string.uptomax), ScreenKit.toast())
    }

    /** Sends the screen's publish menu and returns the drawing the server then lists in the chosen category. */
    private fun publish(a: HqPublishActivity): HqDrawing {
        clickMenu(a, R.string.menu_publish)
        waitForToast(a.getString(R.string.publish_suc))
        assertTrue(a.isFinishing)
        // A missing extra yields -1, which the category assertions in the tests would then reject.
        val catId = published!!.getIntExtra("catid", -1)
        val sent = published!!.getSerializableExtra("newdrawing") as HqDrawing
        var listed: List<HqDrawing>? = null
        // The first page (offset 0) of the chosen category is loaded. The server is new for this
        // test, so the published drawing must be the only item listed.
        HqDrawingCenter.instance!!.LoadNextDrawings(catId, 0, false) { list, _ -> listed = list }
        waitFor("the square") { listed != null }
        assertEquals(listOf(sent.id), listed!!.map { it.id })
        return listed!![0]
    }

    @Test
    fun publishesOneOwnDrawingInTheChosenCategory() {
        ScreenKit.registerPhone(server, "13900000001")
        val own = HqMyWorkingTest.drawings("mine")[0]
        val screen = publishScreen()
        assertEquals("人物", screen.findViewById<TextView>(R.id.currcat).text.toString())

        click(screen, R.id.btn_take_drawing)
        // next returns the picker activity that was started together with its intent. maxCount is
        // 1 because at most one own drawing can be attached.
        val (picker, intent) = ScreenKit.next(screen, HqSelectDrawingActivity::class.java)
        assertEquals(1, intent.getIntExtra("maxCount", 0))
        HqMyWorkingTest.loaded(picker, 1)
        HqMyWorkingTest.tap(picker, 0)
        clickMenu(picker, R.string.done)
        // The picker's result is delivered back to the publish screen, which attaches the picked
        // file.
        ScreenKit.returnResult(screen, intent, picker)
        assertEquals(listOf(own), attached(screen).map { it.path })
        // Once one own drawing is attached, both adding another drawing and adding a picture are
        // refused with the uptomax toast.
        refused(screen, R.id.btn_take_drawing)
        refused(screen, R.id.btn_add_image)

        click(screen, R.id.selectcat)
        val popup = screen.FPopupCats!!
        val wheel = popup.contentView.findViewById<NumberPicker>(R.id.drawingcats)
        // The private setValueInternal is called with notify set to true, so the picker's
        // value-change listener runs as it would after a scroll. Value 1 selects the second
        // category.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
                .apply { isAccessible = true }.invoke(wheel, 1, true) // the wheel scrolled one step
        popup.contentView.findViewById<View>(R.id.btn_selectok).performClick()
        assertEquals("动物", screen.findViewById<TextView>(R.id.currcat).text.toString())
        type(screen, R.id.publish_title, "my cat")
        type(screen, R.id.publish_tags, "cat,pet")

        val drawing = publish(screen)
        // The broadcast carries the id of the category chosen on the wheel, not the default one.
        assertEquals(3, published!!.getIntExtra("catid", -1))
        assertEquals("my cat", drawing.content)
        // A note file attached from the picker is published with the type ".drawing".
        assertEquals(listOf(".drawing"), drawing.fileInfos.map { it.type })
    }

    @Test
    fun publishesUpToFourPicturesFromGalleryAndCamera() {
        ScreenKit.registerPhone(server, "13900000002")
        // The permission is granted and a camera is installed, so the take-photo button can reach
        // a camera app.
        shadowOf(ScreenKit.app).grantPermissions(Manifest.permission.CAMERA)
        ScreenKit.installCamera()
        val screen = publishScreen()

        for (i in 1..3) {
            click(screen, R.id.btn_add_image)
            ScreenKit.pickImage(screen, ScreenKit.png(File(ScreenKit.app.filesDir, "pick$i.png")))
        }
        click(screen, R.id.btn_take_photo)
        ScreenKit.takePhoto(screen)
        assertEquals(4, attached(screen).size)
        // New attachments go to the front. After pick1, pick2, pick3 and then the photo, the order
        // is photo, pick3, pick2, pick1. Clicking child 3 therefore removes pick1, leaving pick3
        // and pick2 after the photo.
        assertTrue(attached(screen)[0].name.endsWith("_temp.jpg"))
        refused(screen, R.id.btn_add_image)
        refused(screen, R.id.btn_take_photo)
        refused(screen, R.id.btn_take_drawing)

        screen.findViewById<FlowLayout>(R.id.drawingimgs).getChildAt(3).performClick()
        assertEquals(listOf("pick3.png", "pick2.png"), attached(screen).drop(1).map { it.name })

        val drawing = publish(screen)
        assertEquals(2, published!!.getIntExtra("catid", -1))
        // The file types follow the order of the attachments: the photo first, then the two
        // pictures.
        assertEquals(listOf(".jpg", ".png", ".png"), drawing.fileInfos.map { it.type })
    }

    @Test
    fun refusesWhenLoggedOutOfflineOrEmpty() {
        val screen = publishScreen()
        // While logged out, publishing opens phone login instead of sending anything.
        clickMenu(screen, R.string.menu_publish)
        assertEquals(HqLoginByPhoneActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        ScreenKit.registerPhone(server, "13900000003")
        clickMenu(screen, R.string.menu_publish)
        // Once logged in, publishing with nothing attached is refused with the pleaseselectdrawing
        // toast.
        assertEquals(screen.getString(R.string.pleaseselectdrawing), ScreenKit.toast())

        click(screen, R.id.btn_add_image)
        ScreenKit.pickImage(screen, ScreenKit.png(File(ScreenKit.app.filesDir, "one.png")))
        val box = screen.findViewById<FlowLayout>(R.id.drawingimgs)
        // Clicking the only picture removes it, leaving the placeholder as the single child.
        box.getChildAt(0).performClick()
        assertEquals(listOf(R.id.image_place_holder), (0 until box.childCount).map { box.getChildAt(it).id })
        click(screen, R.id.btn_add_image)
        ScreenKit.pickImage(screen, ScreenKit.png(File(ScreenKit.app.filesDir, "two.png")))

        // Offline, publishing is refused with a toast. The screen stays open and the picture stays
        // attached.
        ScreenKit.setOnline(false)
        clickMenu(screen, R.string.menu_publish)
        assertEquals(screen.getString(R.string.newwork_unavailable), ScreenKit.toast())
        assertTrue(published == null && !screen.isFinishing)
        assertNotNull(attached(screen).single())
    }

    @Test
    fun refusesWithoutACategoryWhenTheCategoriesFailToLoad() {
        ScreenKit.registerPhone(server, "13900000004")
        // The cached categories are cleared before re-initialising, so the screen has no earlier
        // category list to fall back on.
        HqDrawingCenter.getAllCats().clear()
        System.setProperty("app.host", "http://127.0.0.1:1/") // nothing answers there
        HqDrawingCenter.Init("imei-test")
        val screen = Robolectric.buildActivity(HqPublishActivity::class.java).setup().visible().get()
        click(screen, R.id.btn_add_image)
        ScreenKit.pickImage(screen, ScreenKit.png(File(ScreenKit.app.filesDir, "one.png")))
        var failed = false
        // The test treats the failure of its own category load as the point at which the screen's
        // load has failed too.
        HqDrawingCenter.instance!!.LoadUserCategories { _, _ -> failed = true }
        waitFor("the categories to fail") { failed }
        clickMenu(screen, R.string.menu_publish)
        assertEquals(screen.getString(R.string.select_category), ScreenKit.toast())
        assertTrue(published == null && !screen.isFinishing)
    }
}
