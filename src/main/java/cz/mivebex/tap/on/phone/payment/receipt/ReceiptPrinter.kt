/*
 * Renders a newline-separated receipt text onto a bitmap, one PrintLine per text line, and exports
 * it as the bitmap itself, as a Base64 PNG string or as a JPEG file. The bitmap is allocated once,
 * at construction, and sized from the line count and the widest line measured with the initial
 * typeface and text size. print fills the bitmap with the background and then draws every line,
 * and both export methods call print first. The colour and typeface setters change later drawing
 * but not the bitmap size.
 */
package cz.mivebex.tap.on.phone.payment.receipt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Base64

import cz.mivebex.print.out.template.processor.PrintLine

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ReceiptPrinter(var receipt: String) {
    protected val LOGGER: Logger = LoggerFactory.getLogger(javaClass.name)

    private val lines = receipt.split("\n")
            .map { PrintLine(it) }

    private var typeface = Typeface.MONOSPACE
    private var textSize: Float = 24.0f
    /**
     * Zero means no override, so printLine picks black, or white for inverse lines.
     */
    private var textColor = 0
    /**
     * Opaque white, because the alpha, red, green and blue channels are all 1.
     */
    private var backgroundColor = Color.argb(1.0f, 1.0f, 1.0f, 1.0f)

    /**
     * Declared after lines, typeface and textSize because calcWidth and calcHeight read them
     * during construction. The size is not recomputed when the typeface changes later.
     */
    private var image = Bitmap.createBitmap(calcWidth(), calcHeight(), Bitmap.Config.ARGB_8888)

    /**
     * The whole bitmap is filled with the background before drawing, so repeated calls redraw on a
     * clean image instead of over earlier text.
     */
    fun print(): Bitmap {
        this.setBackground(backgroundColor)
        lines.forEachIndexed { index, line ->
            printLine(image, line, index)
        }
        return image
    }

    fun printBase64(): String {
        print()

        val byteArrayOutputStream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val b = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    /**
     * Write failures are only logged and the target is returned either way, so the result does not
     * show whether the file was written.
     */
    fun printFile(target: File): File {
        print()

        try {
            val outputStream = FileOutputStream(target)
            image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()
        } catch (e: FileNotFoundException) {
            LOGGER.error("File not found: ${e.message}")
        } catch (e: IOException) {
            LOGGER.error("Error accessing file: ${e.message}")
        }
        return target
    }

    fun setTextColor(color: Int) {
        textColor = color
    }
    fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    fun setBackground(color: Int) {
        val canvas = Canvas(image)
        val rectPaint = Paint().apply {
            this.color = color
            this.style = Paint.Style.FILL
        }
        canvas.drawRect(Rect(0, 0, this.calcWidth(), this.calcHeight()), rectPaint)
    }

    fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
    }

    private fun calcWidth(): Int {
        val textPaint = TextPaint().apply {
            this.typeface = this@ReceiptPrinter.typeface
            textSize = this@ReceiptPrinter.textSize
        }

        // Picks the line with the widest measured text and adds one pixel before truncating, so
        // 287.6 becomes 288.
        return lines.maxByOrNull {
            textPaint.measureText(it.text)
        }?.let { (textPaint.measureText(it.text) + 1).toInt() } ?: 0
    }

    private fun calcHeight(): Int {
        val textPaint = TextPaint().apply {
            this.typeface = this@ReceiptPrinter.typeface
            textSize = this@ReceiptPrinter.textSize
        }

        val nrLines = lines.size
        // Uses textSize (24) for every line, whatever each line's own font size or the spacing
        // printLine uses, so 10 lines give 240 pixels.
        return textSize.toInt() * nrLines
    }

    private fun printLine(image: Bitmap, line: PrintLine, lineNumber: Int) {
        val margin = 5
        var printValue = line.text!!
        if (printValue.isEmpty()) printValue = " "
        var fontSize = line.fontSize
        // Non-positive sizes fall back to 24.
        if (fontSize <= 0) fontSize = 24

        val textPaint = TextPaint().apply {
            isAntiAlias = true
            textSize = fontSize.toFloat()
        }

        // Scale the text according to the line's condensed / double width / double height style
        if (line.condensed) {
            // Condensed is tested first, so it wins over any double width or double height flags.
            textPaint.textScaleX = 0.666f
        } else if (line.dw && !line.dh) {
            textPaint.textScaleX = 2.0f
        } else if (line.dh && !line.dw) {
            // Double height doubles the size but halves the horizontal scale, so glyphs get taller
            // and keep their normal width; with both flags set, the size is simply doubled.
            textPaint.textSize *= 2.0f
            textPaint.textScaleX = 0.5f
        } else if (line.dw && line.dh) {
            textPaint.textSize *= 2.0f
        }
        textPaint.typeface = typeface

        if(this.textColor == 0) {
            textPaint.color = if (line.inverse) {
                Color.WHITE
            } else {
                Color.BLACK
            }
        } else {
            textPaint.color = this.textColor
        }

        val canvas = Canvas(image)
        canvas.drawText(printValue, 0.0f, (-textPaint.ascent() - 4 + margin) * (lineNumber + 1), textPaint)
    }
}
