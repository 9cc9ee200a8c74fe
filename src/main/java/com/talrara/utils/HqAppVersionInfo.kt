/*
 * Immutable record of an available app version: its version string, description and download URL.
 */
package com.talrara.utils

data class HqAppVersionInfo(val version : String, val desc : String, val url : String) {
}
