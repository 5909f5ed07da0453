/*
 * Receives Firebase messages and hands any with a msg data field to KakaoKidsPushWorker as
 * one-time WorkManager work under the input key msg; new tokens go to RegistrationSender.
 */
package com.tellavex.push

import androidx.work.Data
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import registration.RegistrationSender
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class YanadooKidsFirebaseMessagingService : FirebaseMessagingService() {

    private fun enqueueKakaoWorker(msg: String) {
        val data = Data.Builder()
                .putString("msg", msg)
                .build()

        val takePhotoRequest = OneTimeWorkRequest
                .Builder(KakaoKidsPushWorker::class.java)
                .setInputData(data)
                .build()

        WorkManager.getInstance(applicationContext).enqueue(takePhotoRequest)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages without msg are dropped; the string is passed on unparsed, so the worker does
        // all checking.
        if (remoteMessage.data.isNotEmpty() && remoteMessage.data["msg"] != null) {
            enqueueKakaoWorker(remoteMessage.data["msg"] as String)
        }
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        RegistrationSender.sendRegistrationToServer(s)
    }
}
