package app.tags;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import app.documents.DocumentEntry;
import app.util.LiquidApplication;

class StorageUtils {
    // copies the content of src into dst, creating dst and its parent dirs if needed
    static void copyFile(File src, File dst) throws IOException {
        // A destination without a parent is logged and the copy is skipped without throwing, so
        // the caller continues with an empty or missing file.
        if (dst.getParentFile() == null) {
            LiquidApplication.logShareImage(StorageUtils.class.getName() + " can not copy file ");
            return;
        }

        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        // An existing destination is truncated by the FileOutputStream below, so a previous copy
        // never leaves stale bytes.
        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    // copies the content of src into the given stream and closes it
    static void copyToStream(File src, FileOutputStream dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = dst.getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    //get document file from tree uri
    //does not create a new file, but rather returns null if not found
    private static DocumentEntry findDocumentFile(Context context, Uri treeUri, File file) {
        String basePath = findStorageRoot(context, file);
        if (basePath == null || treeUri == null) {
            return null;
        }

        String subPath;
        try {
            // The +1 skips the separator after the root, e.g. root /mnt/sd and file
            // /mnt/sd/Music/a.mp3 give Music/a.mp3.
            subPath = file.getCanonicalPath().substring(basePath.length() + 1);
        } catch (IOException e) {
            return null;
        }
        DocumentEntry mediaRoot = DocumentEntry.fromTreeUri(context, treeUri);
        if (mediaRoot == null) {
            return null;
        }
        String[] paths = subPath.split("/");
        for (String path : paths) {
            // A segment that is not found ends the walk with no result; only a walk ending on a
            // file yields a result.
            DocumentEntry newRoot = mediaRoot.findFile(path);
            if (newRoot == null) {
                return null;
            }
            mediaRoot = newRoot;

        }
        if (mediaRoot.isFile()) {
            return mediaRoot;
        } else {
            return null;
        }
    }

    //checks if the application has a persisted write permission for a storage tree uri - without showing any dialogs/popups
    //returns the uri string, or null if there is no such permission
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getWritableTreeUri(Context context) {
        List<UriPermission> uriPermissions = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : uriPermissions) {
            // The first tree the user granted write access to, as BasePermissionActivity persists
            // it.
            if (permission.isWritePermission()) {
                return permission.getUri().toString();
            }
        }
        return null;
    }

    //returns the external storage root that contains the file, or null
    @TargetApi(19)
    private static String findStorageRoot(Context context, File file) {
        String[] dirs = getExternalRoots(context);
        try {
            for (String dir : dirs)
                if (file.getCanonicalPath().startsWith(dir))
                    return dir;
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    // retrieve a list of external storage paths other than the primary one
    @TargetApi(19)
    private static String[] getExternalRoots(Context context) {
        List<String> rv = new ArrayList<>();
        // the mount point is the part of each secondary app dir before /Android/data

        try {
            File[] externalPath = context.getExternalFilesDirs("external");
            if (externalPath != null && externalPath.length > 0)
                for (File external : externalPath) {
                    if (external != null) {
                        // The primary volume is skipped, so only secondary volumes count as
                        // external here.
                        if (external.equals(context.getExternalFilesDir("external")))
                            continue;
                        // The mount point is the part before /Android/data, e.g.
                        // /mnt/sd/Android/data/pkg/files/external gives /mnt/sd.
                        int index = external.getAbsolutePath().lastIndexOf("/Android/data");
                        if (index < 0) {
                            Log.w(StorageUtils.class.getName(), "Unexpected external file dir: " + external.getAbsolutePath());
                        } else {
                            String mount = external.getAbsolutePath().substring(0, index);
                            try {
                                // Canonicalised to match the canonical file paths compared in
                                // findStorageRoot; on failure the raw path is kept.
                                mount = new File(mount).getCanonicalPath();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            rv.add(mount);
                        }
                    }
                }
        } catch (NoSuchMethodError e) {
            // Thrown where getExternalFilesDirs is unavailable; the result is then empty, so no
            // file counts as external.
            LiquidApplication.logShareImage("getExtSdCardPaths() failed. " + e.getMessage());
        }
        return rv.toArray(new String[0]);
    }

    // collects a writable document for each path; clears the list and returns false if one is missing or not writable
    static boolean resolveWritableDocuments(Context context, List<DocumentEntry> documentFiles, List<String> paths) {
        String treeUri = getWritableTreeUri(context);
        if (treeUri == null) {
            return false;
        }
        // With an empty path list the result stays false.
        boolean ok = false;
        for (String path : paths) {
            File file = new File(path);
            DocumentEntry document = findDocumentFile(context, Uri.parse(treeUri), file);
            ok = document != null && document.canWrite();
            if (!ok) {
                documentFiles.clear();
                break;
            }
            // Documents are added in the order of paths, which TagWriteTask relies on when it
            // reads them back by index.
            documentFiles.add(document);
        }
        return ok;
    }

    // check for the correct Android version
    static Boolean isLollipopOrLater() {
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    //checks whether any of the given files lies on external storage
    static boolean anyOnExternalStorage(Context context, List<String> paths) {
        boolean success = false;
        for (String filePath : paths) {
            File file = new File(filePath);
            // Stops at the first path under a secondary root; an empty list gives false.
            String external = findStorageRoot(context, file);
            if (external != null) {
                success = true;
            } else {
                success = false;
            }
            if (success) {
                break;
            }
        }
        return success;
    }
}
