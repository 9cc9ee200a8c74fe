/*
 * Pins down, through example inputs, the rules of three helpers: phone and PIN checks, extension
 * and file name extraction from paths and links, and a repeating timer run on Robolectric's main
 * looper, whose clock moves only when the test idles it.
 */
package com.melnoto.verifyutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnoto.fileutils.QhFileUtils;
import com.melnoto.runtime.util.QhTimerTaskMgr;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input and file name rules that login, pen pairing and note resources rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    @Test
    public void phoneAndPinChecks() {
        // An accepted number is eleven digits starting with 1, and each case below breaks one part
        // of that.
        assertTrue(QhValidateUtils.isMobilePhone("13812345678"));
        assertFalse(QhValidateUtils.isMobilePhone("12812345678"));   // no 2nd digit 2
        assertFalse(QhValidateUtils.isMobilePhone("1381234567"));    // 10 digits
        assertFalse(QhValidateUtils.isMobilePhone("138123456789"));
        assertFalse(QhValidateUtils.isMobilePhone("1381234567a"));
        assertTrue(QhValidateUtils.isNumeric("012345"));
        assertFalse(QhValidateUtils.isNumeric("12 456"));
        assertFalse(QhValidateUtils.isNumeric(""));
    }

    @Test
    public void fileNamesKeepTheExtensionDot() {
        // The extension comes back with its dot and its case kept, and a dot in a directory name,
        // as in a.b or qhdrawing.dir, is not taken for one.
        assertEquals(".PNG", QhFileUtils.getExtensionName("/sdcard/qhdrawing/temp/a.b/photo.PNG"));
        assertEquals("", QhFileUtils.getExtensionName("/sdcard/qhdrawing.dir/photo"));
        assertEquals("app-1.2.apk", QhFileUtils.getFileName("http://127.0.0.1/files/app-1.2.apk"));
    }

    @Test
    public void timerStoppedAndStartedAgainKeepsTicking() {
        int[] runs = {0};
        QhTimerTaskMgr timer = new QhTimerTaskMgr(() -> runs[0]++, 1000);
        timer.start();
        // idle() runs only what is due now, so the first, immediate run happens here, before stop.
        shadowOf(Looper.getMainLooper()).idle();
        timer.stop();
        timer.start();  // again within the interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(7, runs[0]);  // 2 at once, then one a second
    }
}
