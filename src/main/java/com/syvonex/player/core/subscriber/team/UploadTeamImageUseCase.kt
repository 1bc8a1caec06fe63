/*
 * Uploads a local file to a given URL over HTTP and signals success with a single marker object. A
 * new connection, file stream and output stream are opened for each subscription and released in
 * finally. A 2xx response emits one item; any other code is only logged, and I/O failures go to
 * onError.
 */
package com.syvonex.player.core.subscriber.team

import android.util.Log
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.UseCase
import rx.Observable
import rx.Scheduler
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class UploadTeamImageUseCase(scheduler: Scheduler, postExecutionThread: Scheduler, val filePath: String,
                             private val uploadUrl: String) : UseCase(scheduler, postExecutionThread) {
    constructor(schedulersFactory: SchedulerProvider, filePath: String, uploadUrl: String) : this(schedulersFactory.io(), schedulersFactory.mainThread(), filePath, uploadUrl)

    companion object {
        private const val TAG = "UploadTeamImageUseCase"
    }

    // Sends the file's bytes to uploadUrl with an HTTP PUT
    override fun buildObservable(): Observable<Any> = Observable.defer {
        Observable.create<Any> { subscriber ->
            Log.d(TAG, "HTTP Image to Amazon S3 <PUT> request started ")
            // These are declared outside try as nullable so that finally can close whatever was
            // opened before a failure.
            var connection: HttpURLConnection? = null
            var inputStream: FileInputStream? = null
            var outputStream: OutputStream? = null
            try {
                connection = URL(uploadUrl).openConnection() as HttpURLConnection
                connection.apply {
                    // doOutput must be true before the output stream can be taken to send a
                    // request body.
                    doOutput = true
                    doInput = true
                    requestMethod = "PUT"
                    connect()
                }
                outputStream = connection.outputStream
                inputStream = FileInputStream(File(filePath))
                // readBytes loads the whole file into memory and writes it in a single call.
                outputStream.write(inputStream.readBytes())
                Log.d(TAG, "HTTP response code: ${connection.responseCode}  message = ${connection.responseMessage}")
                // Reading responseCode waits for the server's reply. For example, 200 emits a new
                // Any, while 403 is only logged and no item is sent.
                when (connection.responseCode) {
                    in 200..299 -> subscriber?.onNext(Any())
                    else -> Log.e(TAG, "HTTP response code: ${connection.responseCode} message = ${connection.responseMessage}")
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                subscriber?.onError(e)
            } catch (e: IOException) {
                e.printStackTrace()
                subscriber?.onError(e)
            } finally {
                // Each close is null-guarded, since a failure can stop the code before every
                // resource has been opened.
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
                subscriber?.onCompleted()
            }
        }
    }
}
