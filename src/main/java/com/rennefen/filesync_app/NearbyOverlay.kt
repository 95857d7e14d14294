/*
 * Shows a floating card in a system overlay window that asks the user to accept, decline or block
 * a set of files offered by another device, and reports the choice through onAnswer. show first
 * tears down any earlier card, builds the whole view tree in code with colours chosen by night
 * mode, attaches it to the window manager, vibrates, and then starts a countdown on the
 * main-thread handler. The three buttons and the expired countdown all pass through hide before
 * onAnswer runs. view and tick are the only state hide has to undo.
 */
package com.rennefen.filesync_app

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.OfferedFile

/**
 * The Send to Others prompt, drawn as an overlay window on top of other apps.
 * Without the "draw over other apps" permission nothing is shown.
 */
class NearbyOverlay(
    private val context: Context,
    // called with the request id and the answer once the card is answered
    private val onAnswer: (id: String, answer: String) -> Unit,
) {
    /**
     * Used both to attach the card in show and to detach it in hide.
     */
    private val windows = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Main-looper handler, so each countdown tick runs on the UI thread where the countdown
     * TextView can be updated.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The card currently attached, or null when none is showing; hide sets it back to null.
     */
    private var view: View? = null
    /**
     * The pending countdown runnable, kept so hide can cancel it.
     */
    private var tick: Runnable? = null

    /**
     * show checks this only after hide, so without the permission an earlier card is still removed
     * but no new one appears.
     */
    fun canDraw(): Boolean = Settings.canDrawOverlays(context)

    /** Put the card away, and any countdown that was driving it. */
    fun hide() {
        Log.i("NearbyOverlay", "card taken down")
        // Cancelling the tick first stops a pending run from sending a second, automatic decline
        // after the card was already answered or replaced.
        tick?.let { handler.removeCallbacks(it) }
        tick = null
        view?.let {
            // Any failure from removeView is ignored, and view is cleared either way, so the next
            // show starts from an empty state.
            try {
                windows.removeView(it)
            } catch (e: Exception) {
            }
        }
        view = null
    }

    fun show(
        id: String,
        title: String,
        fromDevice: String,
        files: List<OfferedFile>,
        totalBytes: Long,
        timeoutSeconds: Int,
    ) {
        // Only one card and one countdown exist at a time; a replaced card's request gets no
        // onAnswer call.
        hide()
        if (!canDraw()) return

        // Night mode is read from the configuration's uiMode bits and picks the palette below.
        val isDark = (context.resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES

        val bg = if (isDark) Color.parseColor("#1F2430") else Color.WHITE
        val fg = if (isDark) Color.parseColor("#ECEFF6") else Color.parseColor("#1B2230")
        val muted = if (isDark) Color.parseColor("#A6AEC2") else Color.parseColor("#5B6578")
        val accent = Color.parseColor("#4F2DC8")
        val danger = Color.parseColor("#D93025")
        val warn = Color.parseColor("#C75000")

        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = rounded(bg, 26)
            elevation = dp(16).toFloat()
            setPadding(dp(20), dp(18), dp(20), dp(14))
        }

        fun label(text: String, sizeSp: Float, color: Int, bold: Boolean = false) =
            TextView(context).apply {
                this.text = text
                setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
                setTextColor(color)
                if (bold) typeface = android.graphics.Typeface.DEFAULT_BOLD
            }

        card.addView(label("DRL-FileSync  ·  Send to Others", 12f, muted))
        card.addView(label(title, 22f, fg, true).apply {
            setPadding(0, dp(8), 0, 0)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        })
        // For example, three files totalling 2,500,000 bytes read "wants to send you 3 files  ·
        // 2.4 MB", and a single file reads "a file".
        card.addView(label("wants to send you ${if (files.size == 1) "a file" else "${files.size} files"}  ·  ${size(totalBytes)}",
            15f, muted))

        card.addView(label("Device ID $fromDevice", 12f, muted).apply {
            setPadding(0, dp(2), 0, dp(10))
        })

        // At most four rows are listed; with seven files the line below adds "and 3 more".
        val showing = files.take(4)
        for (f in showing) {
            // Risky files get a warning sign prefix and the warn colour, and each row is cut to
            // one ellipsized line.
            val row = label(
                "${if (f.risky) "⚠  " else "•  "}${f.name}   (${size(f.size.toLong())})",
                14f,
                if (f.risky) warn else fg,
            )
            row.maxLines = 1
            row.ellipsize = TextUtils.TruncateAt.END
            row.setPadding(0, dp(2), 0, dp(2))
            card.addView(row)
        }
        if (files.size > showing.size) {
            card.addView(label("and ${files.size - showing.size} more", 13f, muted))
        }

        // The warning appears once, however many of the files are risky.
        if (files.any { it.risky }) {
            card.addView(label("One of these can run programs on a computer. Only accept it if you know this person.",
                13f, warn).apply { setPadding(0, dp(8), 0, 0) })
        }

        val always = CheckBox(context).apply {
            text = "Always accept from this device"
            setTextColor(muted)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        card.addView(always, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(8) })

        // Created here so the tick can update it, but added last, below the buttons; its text
        // stays empty until the first tick.
        val countdown = label("", 12f, muted).apply {
            gravity = Gravity.CENTER
            setPadding(0, dp(8), 0, 0)
        }

        val accept = Button(context).apply {
            text = "Accept"
            isAllCaps = false
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            setTextColor(Color.WHITE)
            background = rounded(accent, 16)
            setOnClickListener {
                // The checkbox is read at click time, so ticking it after the card appears still
                // turns the answer into "acceptAlways".
                answer(id, if (always.isChecked) "acceptAlways" else "accept")
            }
        }
        card.addView(accept, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(52),
        ).apply { topMargin = dp(8) })

        val secondary = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val decline = Button(context).apply {
            text = "Decline"
            isAllCaps = false
            setTextColor(fg)
            background = rounded(Color.TRANSPARENT, 14, stroke = muted)
            setOnClickListener { answer(id, "decline") }
        }
        val block = Button(context).apply {
            text = "Block"
            isAllCaps = false
            setTextColor(danger)
            background = rounded(Color.TRANSPARENT, 14)
            setOnClickListener { answer(id, "block") }
        }
        // Zero width with weight 1 on both buttons splits the row evenly, with an 8 dp gap after
        // Decline.
        secondary.addView(decline, LinearLayout.LayoutParams(0, dp(46), 1f)
            .apply { rightMargin = dp(8) })
        secondary.addView(block, LinearLayout.LayoutParams(0, dp(46), 1f))
        card.addView(secondary, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(8) })

        card.addView(countdown)

        // The screen width less 24 dp, capped at 440 dp; at density 2 on a 1080 px screen this is
        // min(1032, 880) = 880 px.
        val width = minOf(context.resources.displayMetrics.widthPixels - dp(24), dp(440))
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26; earlier versions use
        // TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE

        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath while the card still takes
        // touches, and the other two flags let the card appear over the lock screen and wake the
        // display.
        val params = WindowManager.LayoutParams(
            width,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            PixelFormat.TRANSLUCENT,
        ).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            y = dp(40)
        }

        // If attaching fails, the method returns before view is set, so there is no vibration, no
        // countdown and no answer for this id.
        try {
            windows.addView(card, params)
            Log.i("NearbyOverlay", "card shown for $title")
        } catch (e: Exception) {
            Log.w("NearbyOverlay", "card could not be shown: ${e.message}")
            return
        }
        view = card
        buzz()

        // The deadline is fixed once, and each tick measures against the clock instead of counting
        // ticks, so late ticks do not drift.
        val deadline = System.currentTimeMillis() + timeoutSeconds * 1000L
        val tickRunnable = object : Runnable {
            override fun run() {
                // For example, with 90 seconds left the text reads "1:30"; coerceAtLeast keeps the
                // value at 0 once the deadline has passed. With a timeout of 0, the first tick
                // declines at once.
                val left = ((deadline - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
                countdown.text = "Declines by itself in ${left / 60}:${(left % 60).toString().padStart(2, '0')}"
                if (left <= 0) {
                    // time is up: the card answers with a decline by itself
                    hide()
                    // hide runs before onAnswer, in the same order as answer().
                    onAnswer(id, "decline")
                } else {
                    // Ticks run twice a second, so the shown seconds change at least once per
                    // second.
                    handler.postDelayed(this, 500)
                }
            }
        }
        tick = tickRunnable
        handler.post(tickRunnable)
    }

    /**
     * Hiding before the callback means a callback that calls show for a new request keeps that new
     * card, instead of having it removed afterwards.
     */
    private fun answer(id: String, answer: String) {
        hide()
        onAnswer(id, answer)
    }

    private fun buzz() {
        try {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Two 60 ms pulses with an 80 ms pause and no initial delay; -1 means the pattern
                // does not repeat.
                vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 60, 80, 60), -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(longArrayOf(0, 60, 80, 60), -1)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Converts dp to pixels, truncating toward zero; at density 2.75, dp(20) is 55.
     */
    private fun dp(value: Int): Int =
        (value * context.resources.displayMetrics.density).toInt()

    private fun rounded(fill: Int, radiusDp: Int, stroke: Int? = null): GradientDrawable =
        GradientDrawable().apply {
            setColor(fill)
            cornerRadius = dp(radiusDp).toFloat()
            if (stroke != null) setStroke(dp(1), stroke)
        }

    /**
     * Units step by 1024; for example, 1536 bytes gives "1.5 KB". format uses the default locale,
     * so the decimal separator can vary.
     */
    private fun size(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "%.1f KB".format(bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024))
        else -> "%.2f GB".format(bytes / (1024.0 * 1024 * 1024))
    }

}
