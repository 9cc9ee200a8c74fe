/*
 * Joins a list of strings into one separator-delimited string and splits such a string back into a
 * list, using comma by default.
 */
package com.melnoto.fileutils

class QhTextUtils {

    companion object {

        fun listToString(list: List<String>?, split: String = ","): String {
            // A null list throws NullPointerException here.
            list!!
            val sb = StringBuilder()
            var first = true
            for (i in list) {
                // The separator goes only between items, so [a, b] gives a,b.
                if (first) first = false else sb.append(split)
                sb.append(i)
            }
            return sb.toString()
        }

        // The separator is used as a regular expression; null or empty input yields null.
        fun stringToList(string: String?, split: String = ","): List<String>? {
            var list: List<String>? = null
            if (string != null && !string.isEmpty()) {

                // Trailing empty pieces are dropped, so a,b,, gives [a, b].
                list = string.split(split.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toList()
            }
            return list
        }
    }
}
