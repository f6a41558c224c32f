package com.beltara.datacollection.export

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ExportManager {

    /**
     * Writes the database file under "database/" and every regular file below beltaraRoot under
     * "beltara/", keeping relative paths. Either source is skipped when absent.
     */
    fun createExportZip(
        databaseFile: File,
        beltaraRoot: File,
        outputZip: File,
    ) {
        outputZip.parentFile?.mkdirs()
        ZipOutputStream(FileOutputStream(outputZip)).use { zip ->
            if (databaseFile.exists()) {
                putEntryFromFile(zip, "database/${databaseFile.name}", databaseFile)
            }
            if (beltaraRoot.exists()) {
                beltaraRoot.walkTopDown()
                    .filter { it.isFile }
                    .forEach { file ->
                        // Zip entry names always use '/' regardless of platform separator.
                        val rel = file.relativeTo(beltaraRoot).path.replace(File.separatorChar, '/')
                        putEntryFromFile(zip, "beltara/$rel", file)
                    }
            }
        }
    }

    private fun putEntryFromFile(
        zip: ZipOutputStream,
        entryName: String,
        file: File,
    ) {
        zip.putNextEntry(ZipEntry(entryName))
        // Only the input is closed here; the zip stream stays open for later entries.
        FileInputStream(file).use { input -> input.copyTo(zip) }
        zip.closeEntry()
    }
}
