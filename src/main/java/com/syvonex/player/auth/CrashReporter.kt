/*
 * Implements ExceptionLogger on top of Crashlytics, with behaviour split by the build type passed
 * in. In release builds, caught exceptions are sent as non-fatal reports. In other builds,
 * reportException rethrows them so problems surface as crashes. Every Crashlytics call first
 * checks Fabric.isInitialized(), so nothing is sent before Fabric is set up. The companion
 * LogcatHelper does not depend on any instance: it runs the logcat shell command and forwards each
 * line to the Crashlytics log.
 */
package com.syvonex.player.auth

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.core.util.SystemUtils
import io.fabric.sdk.android.Fabric
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class CrashReporter(val buildType: String) : ExceptionLogger {

    /**
     * Computed once, on first use, from SystemUtils.isReleaseBuild; logException forwards to
     * Crashlytics only when this is true.
     */
    private val shouldLogAnalytics: Boolean by lazy { SystemUtils.isReleaseBuild(buildType) }

    /**
     * Computed once, on first use, from SystemUtils.isNotReleaseBuild; when true, reportException
     * turns every reported throwable into a crash.
     */
    private val shouldCrash: Boolean by lazy { SystemUtils.isNotReleaseBuild(buildType) }

    /**
     * Breadcrumb messages are recorded at DEBUG level in every build type, unlike exceptions, as
     * long as Fabric is initialized.
     */
    override fun logMessage(tag: String, message: String) {
        if (Fabric.isInitialized()) {
            Crashlytics.log(Log.DEBUG, tag, message)
        }
    }

    override fun logException(e: Throwable) {
        // `and` on Booleans does not short-circuit, so shouldLogAnalytics is evaluated, and its
        // lazy value computed, even when Fabric is not initialized; the result is the same as with
        // &&.
        if (Fabric.isInitialized() and shouldLogAnalytics) {
            Crashlytics.logException(e)
        }
    }

    override fun reportException(e: Throwable) {
        // logException runs first so that, when it records anything, that happens before the throw
        // below; the IllegalStateException keeps e as its cause.
        logException(e)
        if (shouldCrash) {
            // crash deliberately outside release builds
            throw IllegalStateException("NonFatal Crash", e)
        }
    }

    /**
     * Companion members are shared by all CrashReporter instances; logLimit caps how many lines
     * logcat is asked for.
     */
    companion object LogcatHelper {
        // limit for logcat in lines
        private var logLimit = 400

        /**
         * The skip depends on the application's own isDebugBuild flag, not on the buildType of any
         * CrashReporter.
         */
        fun uploadLogcatIfNotDebug() {
            val syvonexApplication = SyvonexApplication.getInstance()
            if (!syvonexApplication.isDebugBuild) {
                dumpLogcat()
            }
        }

        /**
         * Runs on the caller's thread and reads until logcat closes its output, so the caller
         * waits for the whole dump.
         */
        private fun dumpLogcat() {
            try {
                // make shell command to get logcat
                // -t: show last logLimit lines; -d: dump logs and exit; *:I: output info level logs and above.
                val process = Runtime.getRuntime().exec("logcat -t $logLimit -d *:I -v threadtime")
                // The inner try/finally destroys the logcat process even when reading or
                // Crashlytics.log throws; use closes the reader before that.
                try {
                    BufferedReader(
                            InputStreamReader(process.inputStream)).use { bufferedReader ->

                        var currentLine: String? = bufferedReader.readLine()
                        // Lines are forwarded one by one in the order logcat prints them, at most
                        // logLimit of them because of -t.
                        while (currentLine != null) {
                            // send each line to crashlytics
                            Crashlytics.log(currentLine)
                            currentLine = bufferedReader.readLine()
                        }
                    }
                } finally {
                    process.destroy()
                }
            } catch (e: IOException) {
                // An IOException from exec or from reading is reduced to this single breadcrumb;
                // other exception types propagate to the caller.
                Crashlytics.log("Error occurred during generating logs")
            }

        }
    }
}
