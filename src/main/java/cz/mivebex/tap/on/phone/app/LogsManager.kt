/*
 * Packs the app's internal log file into a ZIP archive under the app's files directory. export
 * builds the target path and collects the log file only if it exists. It then hands the list to
 * archive, which streams each file into one ZIP entry. The File is returned even when no log
 * exists; then no new archive is written, and the path may point to an earlier logs.zip or to no
 * file at all.
 */
package cz.mivebex.tap.on.phone.app

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogsManager(private val context: Context) {

    /**
     * Makes the ZIP file from application internal logs
     */
    fun export(): File {
        val sharedLogsDir = File(
            context.filesDir, "shared_logs"
        )
        if (!sharedLogsDir.exists()) sharedLogsDir.mkdir()

        val zipFile = File(sharedLogsDir, "logs.zip")

        val filesToArchive = arrayListOf<File>()

        File(
            File(context.filesDir, "logs"),
            "tap-on-phone.log"
        ).let {
            if (it.exists()) it else null
        }?.let { filesToArchive += it }

        if (filesToArchive.isNotEmpty()) archive(zipFile, filesToArchive)

        return zipFile
    }

    private fun archive(zipFile: File, files: List<File>) {
        if (!zipFile.exists())
            zipFile.createNewFile()

        // FileOutputStream truncates an existing logs.zip, so each export replaces the previous
        // archive instead of appending to it.
        val zipStream = ZipOutputStream(FileOutputStream(zipFile))

        try {
            for (file in files) {
                val fileStream = FileInputStream(file)
                try {
                    zipStream.putNextEntry(ZipEntry(file.name))

                    val bytes = ByteArray(1024)
                    var byteCounter: Int
                    // read returns -1 at end of stream, and each chunk of up to 1024 bytes is
                    // written as read, so the last partial chunk is copied with its real length.
                    while (fileStream.read(bytes).also { byteCounter = it } >= 0) {
                        zipStream.write(bytes, 0, byteCounter)
                    }

                    zipStream.closeEntry()
                } finally {
                    fileStream.close()
                }
            }
        } finally {
            // Closing the ZIP stream writes the archive's central directory; the file is not a
            // complete ZIP until this runs.
            zipStream.close()
        }
    }
}
