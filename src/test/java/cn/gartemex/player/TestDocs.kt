package cn.gartemex.player

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import org.robolectric.Robolectric

/**
 * Plays the system's document provider over a folder: its files by content URI (display name and
 * size) and its tree for the folder picker. A document id is the path from the folder's parent.
 * A plain ContentProvider that answers the DocumentsContract URIs: Robolectric's resolver calls the
 * query form that DocumentsProvider rejects ("Pre-Android-O query format not supported").
 */
class TestDocs : ContentProvider() {
    lateinit var dir: File

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): MatrixCursor? {
        val id = DocumentsContract.getDocumentId(uri).takeIf { file(it).exists() } ?: return null
        val c = MatrixCursor(projection
            ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE))
        val ids = if (uri.lastPathSegment == "children") file(id).list()!!.sorted().map { "$id/$it" } else listOf(id)
        for (child in ids) {
            val f = file(child)
            c.newRow().add(Document.COLUMN_DOCUMENT_ID, child).add(Document.COLUMN_DISPLAY_NAME, f.name)
                .add(Document.COLUMN_SIZE, if (f.isFile) f.length() else null)
                .add(Document.COLUMN_MIME_TYPE, if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream")
        }
        return c
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY)

    private fun file(id: String) = File(dir.parentFile, id)

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "test.docs"

        /** Registers a provider over dir, as the system would; returns dir's tree URI. */
        fun register(dir: File): Uri {
            Robolectric.setupContentProvider(TestDocs::class.java, AUTHORITY).dir = dir.absoluteFile
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir.name)
        }

        fun uri(dir: File, path: String): Uri = DocumentsContract.buildDocumentUri(AUTHORITY, "${dir.name}/$path")
    }
}
