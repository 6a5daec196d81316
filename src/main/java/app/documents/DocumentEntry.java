package app.documents;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * A file or folder under a storage tree the user granted, over androidx DocumentFile.
 */
public class DocumentEntry {
    private final DocumentFile file;

    private DocumentEntry(DocumentFile file) {
        this.file = file;
    }

    /**
     * Returns null when the tree cannot be opened.
     */
    public static DocumentEntry fromTreeUri(Context context, Uri treeUri) {
        DocumentFile root = DocumentFile.fromTreeUri(context, treeUri);
        return root == null ? null : new DocumentEntry(root);
    }

    /**
     * Returns null when no child has this name.
     */
    public DocumentEntry findFile(String displayName) {
        DocumentFile child = file.findFile(displayName);
        return child == null ? null : new DocumentEntry(child);
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public Uri getUri() {
        return file.getUri();
    }
}
