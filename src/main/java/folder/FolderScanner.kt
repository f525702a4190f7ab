/*
 * Turns a storage-access tree Uri into a map holding the folder's display name and a flat list of
 * the files beneath it. listFolder resolves the root and hands it to collectFiles. collectFiles
 * walks subfolders depth-first and appends one map per file to a single shared list.
 */
package folder

import androidx.documentfile.provider.DocumentFile
import cn.gartemex.player.MainActivity
import java.util.ArrayList

object FolderScanner {

    @JvmField
    var request: FolderRequest? = null

    @JvmField
    var active: Boolean = false

    @JvmStatic
    fun listFolder(context: MainActivity, treeUri: android.net.Uri): Map<String, Any?> {
        // If the tree cannot be resolved, the same shape still comes back, with the name folder
        // and an empty file list.
        val root = DocumentFile.fromTreeUri(context, treeUri)
            ?: return mapOf("folderName" to "folder", "files" to emptyList<Map<String, Any?>>())

        // A null or blank display name also falls back to folder.
        val folderName = root.name?.takeIf { it.isNotBlank() } ?: "folder"
        val files = ArrayList<Map<String, Any?>>()
        collectFiles(root, "", files)
        return mapOf("folderName" to folderName, "files" to files)
    }

    @JvmStatic
    fun collectFiles(
        doc: DocumentFile,
        parentPath: String,
        out: ArrayList<Map<String, Any?>>,
    ) {
        // Children without a name are skipped, as are entries that are neither folder nor file.
        // Paths are joined with slashes from the root, so sub/a.mp4 names a file inside subfolder
        // sub. fileSize is whatever length() reports.
        doc.listFiles().forEach { child ->
            val name = child.name ?: return@forEach
            if (child.isDirectory) {
                val nextPath = if (parentPath.isEmpty()) name else "$parentPath/$name"
                collectFiles(child, nextPath, out)
            } else if (child.isFile) {
                val relativePath = if (parentPath.isEmpty()) name else "$parentPath/$name"
                out.add(
                    mapOf(
                        "uri" to child.uri.toString(),
                        "relativePath" to relativePath,
                        "fileName" to name,
                        "fileSize" to child.length(),
                    )
                )
            }
        }
    }
}
