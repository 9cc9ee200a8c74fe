package com.talrara.utils

data class HqAppVersionInfo(val Version : String, val Desc : String, val Url : String) {
}
