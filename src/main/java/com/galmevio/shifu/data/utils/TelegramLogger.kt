/*
 * forceLog adds the saved instance tag in front of the text and runs send on the io scheduler.
 * send builds a form body and the sendMessage URL from Constants. On a non-successful answer it
 * throws IOException, which forceLog only logs through AppLogger.
 */
package com.galmevio.shifu.data.utils

import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.view.utils.constants.Constants
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Sends log messages to a Telegram chat through the Bot API's sendMessage.
 */
class TelegramLogger(private val preferencesManager: IPreferencesManager) {

    /** Sends [message], prefixed with the saved telegramLogFromInstance, off the calling thread. Never throws. */
    fun forceLog(message: String) {
        // With no saved tag, the text still starts with a space: "hello" is sent as " hello".
        Completable.fromAction { send((preferencesManager.telegramLogFromInstance ?: "") + " " + message) }
                .subscribeOn(Schedulers.io())
                .subscribe({}, { AppLogger.e(it) })
    }

    /**
     * Makes a blocking call, so it has to stay off the main thread; forceLog is its only caller
     * here.
     */
    private fun send(text: String) {
        val constants = Constants.getInstance()
        val body = FormBody.Builder()
                .add("chat_id", constants.telegramChatId ?: "")
                .add("text", text)
                .build()
        val request = Request.Builder()
                .url("${constants.telegramUrl}/bot${constants.telegramBotToken}/sendMessage")
                .post(body)
                .build()
        // use closes the response on every path, including when the IOException is thrown.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Telegram sendMessage failed: HTTP ${response.code()}")
        }
    }

    companion object {
        /**
         * One client is shared by all instances, so its connections and threads are reused.
         */
        private val client = OkHttpClient()
    }
}
