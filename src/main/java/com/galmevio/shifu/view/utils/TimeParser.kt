package com.galmevio.shifu.view.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeParser {

    /** Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone. */
    @JvmStatic
    fun convertTime(date: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(date))
}
