/*
 * Schedules BackupWorker runs through WorkManager under four unique work names: periodic backup,
 * media-change backup, a one-off follow-up and delayed share uploads. apply saves the user's
 * settings in a private preferences file before scheduling anything. constraints and watchMedia
 * read those settings back, so backup runs share the same network, charging and battery rules.
 * Turning backup off through apply cancels the backup work but leaves share uploads alone, because
 * only shareUploads controls them.
 */
package com.rennefen.filesync_app

import android.content.Context
import android.provider.MediaStore
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import kotlin.math.max

object BackupScheduler {
  private const val PREFS = "filesync_backup"
  private const val PERIODIC = "filesync-backup-periodic"
  private const val MEDIA = "filesync-backup-media"
  private const val AGAIN = "filesync-backup-again"
  private const val SHARE = "filesync-share-uploads"

  fun apply(context: Context, enabled: Boolean, intervalMinutes: Int, wifiOnly: Boolean, chargingOnly: Boolean, batteryNotLow: Boolean, instantUpload: Boolean, debounceSeconds: Int = 15) {
    val manager = WorkManager.getInstance(context)
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
      .putBoolean("enabled", enabled)
      .putBoolean("wifiOnly", wifiOnly)
      .putBoolean("charging", chargingOnly)
      .putBoolean("batteryNotLow", batteryNotLow)
      .putBoolean("instant", instantUpload)
      .putInt("instantDelay", debounceSeconds)
      .apply()
    // Settings are saved even when backup is off, so a later watchMedia call sees enabled as false
    // and schedules nothing.
    if (!enabled) {
      manager.cancelUniqueWork(PERIODIC)
      manager.cancelUniqueWork(MEDIA)
      manager.cancelUniqueWork(AGAIN)
      return
    }
    // The interval is raised to at least 15 minutes, the shortest period WorkManager accepts: 5
    // becomes 15, and 60 stays 60. UPDATE changes the existing schedule rather than starting a
    // second one.
    val periodic = PeriodicWorkRequestBuilder<BackupWorker>(max(15, intervalMinutes).toLong(), TimeUnit.MINUTES)
      .setConstraints(constraints(context))
      .build()
    manager.enqueueUniquePeriodicWork(PERIODIC, ExistingPeriodicWorkPolicy.UPDATE, periodic)
    // replace = true drops any pending media run, so its constraints pick up the settings just
    // saved.
    if (instantUpload) watchMedia(context, replace = true) else manager.cancelUniqueWork(MEDIA)
  }

  fun continueSoon(context: Context) {
    val work = OneTimeWorkRequestBuilder<BackupWorker>()
      .setConstraints(constraints(context))
      .build()
    // REPLACE leaves only one pending run however often this is called.
    WorkManager.getInstance(context).enqueueUniqueWork(AGAIN, ExistingWorkPolicy.REPLACE, work)
  }

  fun shareUploads(context: Context, enabled: Boolean, allowMetered: Boolean, delayMinutes: Int) {
    val manager = WorkManager.getInstance(context)
    if (!enabled) {
      manager.cancelUniqueWork(SHARE)
      return
    }
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(if (allowMetered) NetworkType.CONNECTED else NetworkType.UNMETERED)
      .build()
    val work = OneTimeWorkRequestBuilder<BackupWorker>()
      .setConstraints(constraints)
      .setInitialDelay(max(0, delayMinutes).toLong(), TimeUnit.MINUTES)
      .build()
    // REPLACE restarts the initial delay on every call. A negative delay counts as 0.
    manager.enqueueUniqueWork(SHARE, ExistingWorkPolicy.REPLACE, work)
  }

  fun watchMedia(context: Context, replace: Boolean) {
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    if (!prefs.getBoolean("enabled", false) || !prefs.getBoolean("instant", true)) return
    val delay = prefs.getInt("instantDelay", 15)
    // Runs when new images or videos appear, waiting for the changes to settle first
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(if (prefs.getBoolean("wifiOnly", true)) NetworkType.UNMETERED else NetworkType.CONNECTED)
      .setRequiresCharging(prefs.getBoolean("charging", false))
      .setRequiresBatteryNotLow(prefs.getBoolean("batteryNotLow", true))
      .addContentUriTrigger(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true)
      .addContentUriTrigger(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
      .setTriggerContentUpdateDelay(delay.toLong(), TimeUnit.SECONDS)
      .setTriggerContentMaxDelay(delay.toLong() + 120L, TimeUnit.SECONDS)
      .build()
    val work = OneTimeWorkRequestBuilder<BackupWorker>()
      .setConstraints(constraints)
      .setInputData(workDataOf("media" to true))
      .build()
    WorkManager.getInstance(context).enqueueUniqueWork(
      MEDIA,
      if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.APPEND_OR_REPLACE,
      work,
    )
  }

  /**
   * If apply has never run, the defaults are: Wi-Fi required, charging not required, and
   * battery-not-low required.
   */
  private fun constraints(context: Context): Constraints {
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    return Constraints.Builder()
    .setRequiredNetworkType(if (prefs.getBoolean("wifiOnly", true)) NetworkType.UNMETERED else NetworkType.CONNECTED)
    .setRequiresCharging(prefs.getBoolean("charging", false))
    .setRequiresBatteryNotLow(prefs.getBoolean("batteryNotLow", true))
    .build()
  }
}
