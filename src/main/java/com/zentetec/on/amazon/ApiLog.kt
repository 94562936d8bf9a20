package com.zentetec.on.amazon

import android.content.Context
import java.io.File

/**
 * The push subscription API trace: one line per request or answer, in a file of the app's files
 * folder that the problem report sends.
 */
class ApiLog(private val context: Context) {

    fun getLogFile(): File = File(context.filesDir, "awslog.txt")

    fun writeData(log: String) {
        getLogFile().appendText(log + "\n")
    }
}
