package com.melnoto.verifyutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnoto.fileutils.QhFileUtils;

import org.junit.Test;

/** The input and file name rules that login, pen pairing and note resources rest on. */
public class UtilRulesTest {
    @Test
    public void phoneAndPinChecks() {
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
        assertEquals(".PNG", QhFileUtils.getExtensionName("/sdcard/qhdrawing/temp/a.b/photo.PNG"));
        assertEquals("", QhFileUtils.getExtensionName("/sdcard/qhdrawing.dir/photo"));
        assertEquals("app-1.2.apk", QhFileUtils.getFileName("http://127.0.0.1/files/app-1.2.apk"));
    }
}
