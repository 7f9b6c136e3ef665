// Stand-in for the system's storage documents provider (authority
// com.android.externalstorage.documents), which Robolectric does not have. A document id is
// "<CODE>:<path below the card's root>" and stands for that path under /storage/<CODE>; the
// documents are really created, renamed, deleted and opened there. The app does not declare it:
// a test or the example registers it, as the system would.
package com.android.externalstorage;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SdCardDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private static File fileFor(String documentId) throws FileNotFoundException {
        int colon = documentId.indexOf(':');
        if (colon < 0) {
            throw new FileNotFoundException("No document " + documentId);
        }
        File root = new File("/storage/" + documentId.substring(0, colon));
        String path = documentId.substring(colon + 1);
        return path.isEmpty() ? root : new File(root, path);
    }

    private static String childId(String parentId, String name) {
        return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(fileFor(parentDocumentId), displayName);
        boolean made;
        try {
            made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
        } catch (IOException e) {
            made = false;
        }
        if (!made) {
            throw new FileNotFoundException("Could not create " + file);
        }
        return childId(parentDocumentId, displayName);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = fileFor(documentId);
        File renamed = new File(file.getParentFile(), displayName);
        if (renamed.exists() || !file.renameTo(renamed)) {
            throw new FileNotFoundException("Could not rename " + file + " to " + displayName);
        }
        return documentId.substring(0, documentId.length() - file.getName().length()) + displayName;
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!delete(fileFor(documentId))) {
            throw new FileNotFoundException("Could not delete " + documentId);
        }
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Listing roots and both document queries throw in this stub, whereas the system storage
     * provider answers them with cursors of roots, document metadata and children.
     */
    @Override
    public Cursor queryRoots(String[] projection) {
        throw new UnsupportedOperationException("The app does not list roots");
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        throw new UnsupportedOperationException("The app does not query documents");
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        throw new UnsupportedOperationException("The app does not query documents");
    }
}
