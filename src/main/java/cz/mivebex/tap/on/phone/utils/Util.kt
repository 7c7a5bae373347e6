package cz.mivebex.tap.on.phone.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.LinearGradient
import android.graphics.Point
import android.graphics.Shader
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.payment.Currency
import java.text.Normalizer
import java.util.regex.Pattern
import kotlin.math.abs
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

/**
 * Function that normalizes a string.
 */
fun String.normalize(): String {
    // NFD splits accented letters into a base letter plus a combining mark. Removing all non-ASCII
    // then turns "č" into "c" and drops other non-ASCII characters entirely.
    val nrml = Normalizer.normalize(this, Normalizer.Form.NFD)
    val regex = "[^\\p{ASCII}]".toRegex()
    return nrml.replace(regex) { "" }
}

/**
 * Function that turns a TextView to truncated and adds some shade at the bottom of the text
 */
fun TextView.truncateAndShade(lines: Int) {
    // The gradient runs down the height of the visible lines, so the text fades into the surface
    // colour towards the bottom. CLAMP keeps that colour below.
    this.paint.shader = LinearGradient(
        0f, 0f, 0f, this.textSize * lines,
        context.getColor(R.color.colorTitle), context.getColor(R.color.colorSurface), Shader.TileMode.CLAMP
    )
    this.ellipsize = TextUtils.TruncateAt.END
    this.maxLines = lines
}

/**
 * Function that removes truncate and shade from a TextView
 */
fun TextView.removeTruncate() {
    this.paint.shader = null
    this.ellipsize = null
    this.maxLines = Integer.MAX_VALUE
}

/**
 * Function that formats the payment value, number is expected to be in cents
 */
fun Long.getFormattedValue(currency: Currency = FlavorSpecificConstants.APP_CURRENCY) =
    this.toString().getFormattedValue(currency)

/**
 * Function that formats the payment value, input string is expected to be in cents
 */
fun String.getFormattedValue(currency: Currency = FlavorSpecificConstants.APP_CURRENCY): String {
    if (startsWith("-")) return "-" + drop(1).getFormattedValue(currency)
    val decimalSize = currency.decimals

    // Drops the minor-unit digits. Input shorter than the decimal count leaves an empty string,
    // which padStart turns into "0". For example, "5" with 2 decimals gives 0.
    val mainPart = dropLast(decimalSize).padStart(1, '0').toLong() // Drop decimal digits and pad with zero
    val decimalPart = if (decimalSize == 0){
        ""
    } else {
        // Left-pads the minor units so 5 cents with 2 decimals reads "05", not "5".
        takeLast(decimalSize).padStart(decimalSize, '0') // Take last decimals and pad with zeroes
    }

    // The sign is taken before abs() so that it stays out of the digit grouping.
    val sign = if (mainPart < 0) "-" else ""

    // Reverses the digits so groups of three are counted from the right. For example, 1234567
    // becomes "7654321", then "765 432 1", then "1 234 567".
    val formattedMainPart = abs(mainPart) // Make absolute value
        .toString() // Turn to String
        .reversed() // Reverse string
        .chunked(3) // Create 3 digit chunks
        .joinToString(" ") // Join digit chunks
        .reversed() // Reverse back to correct order

    return if (decimalSize == 0) "$sign$formattedMainPart" else "$sign$formattedMainPart${currency.decimalPoint}${decimalPart}"
}

fun formatDateTime(dateTime: DateTime?, format: String = "${FlavorSpecificConstants.DATE_FORMAT} HH:mm"): String {
    val dateTimeFmt: DateTimeFormatter = DateTimeFormat.forPattern(format)
    return dateTimeFmt.print(dateTime)
}

fun parseISOTimeStamp(isoTimeStamp: String?, format: String = "${FlavorSpecificConstants.DATE_FORMAT} HH:mm"): String {
    // Parsing throws IllegalArgumentException unless the text is a full ISO date-time.
    val dateTime: DateTime = ISODateTimeFormat.dateTime().parseDateTime(isoTimeStamp)
    val dateTimeFmt: DateTimeFormatter = DateTimeFormat.forPattern(format)
    return dateTimeFmt.print(dateTime)
}

/**
 * Converts dp to px with the system density. For example, 16 at density 2.0 gives 32f.
 */
fun Number.toPx() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics)

fun isValidEmail(email: String): Boolean {
    val pattern = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"
    return Pattern.matches(pattern, email)
}

/**
 Function that returns if user theme - dark/light.
 */
fun View.isNightTheme(): Boolean {
    return this.resources.getBoolean(R.bool.isNightTheme)
}

@Suppress("DEPRECATION")
fun Context.getWindowSize(): Point {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // From API 30 the bounds cover the whole window, including system bars.
    return if (Build.VERSION.SDK_INT >= 30) {
        val windowMetrics = wm.currentWindowMetrics
        val bounds = windowMetrics.bounds
        Point().also {
            it.x = bounds.width()
            it.y = bounds.height()
        }
    } else {
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }
}

/**
 * True when a package of this name is installed (and visible to the app).
 */
fun Context.isPackageInstalled(packageName: String): Boolean = try {
    packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
