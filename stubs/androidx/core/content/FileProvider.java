/*
 * Stand-in for androidx.core's FileProvider. The roots are the cache-path, files-path and
 * external-files-path entries of the XML that the provider's android.support.FILE_PROVIDER_PATHS
 * meta-data names; getUriForFile maps a file under one of them to
 * content://<authority>/<root name>/<path below the root>. As the manifest's provider it opens,
 * describes (display name, size) and types the files behind those URIs.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Unlike the library's FileProvider, nothing here refuses a provider that is exported or lacks
 * grantUriPermissions; the library's attachInfo throws SecurityException for either.
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /** Throws IllegalArgumentException when the file lies under none of the provider's roots. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        File target = canonical(file);
        String rootName = null;
        String path = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String below = relative(root.getValue(), target);
            // The deepest root that holds the file names it.
            if (below != null && (path == null || below.length() < path.length())) {
                rootName = root.getKey();
                path = below;
            }
        }
        if (rootName == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + target);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(rootName) + '/' + Uri.encode(path, "/")).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // Every requested column is returned, with null for ones it does not know, whereas the
        // library keeps only display name and size and drops the rest.
        String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : columns) {
            row.add(OpenableColumns.DISPLAY_NAME.equals(column) ? file.getName()
                    : OpenableColumns.SIZE.equals(column) ? (Object) file.length() : null);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    /** The file behind one of this provider's URIs; a path that climbs out of its root is refused. */
    private File fileFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        File root = segments.isEmpty() ? null : roots(getContext(), uri.getAuthority()).get(segments.get(0));
        if (root == null) throw new IllegalArgumentException("Unable to find configured root for " + uri);
        File file = canonical(new File(root, TextUtils.join("/", segments.subList(1, segments.size()))));
        if (relative(root, file) == null) throw new SecurityException("Resolved path jumped beyond configured root");
        return file;
    }

    /** The roots by name, read from the paths XML of the provider that serves the authority. */
    private static Map<String, File> roots(Context context, String authority) {
        // The roots are read again from the XML on every call, where the library caches them per
        // authority.
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser xml = info.loadXmlMetaData(packageManager, META_DATA_FILE_PROVIDER_PATHS)) {
            if (xml == null) throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // Only these three elements count here; the library also maps external-path,
                // external-cache-path and others.
                File base = switch (xml.getName()) {
                    case "cache-path" -> context.getCacheDir();
                    case "files-path" -> context.getFilesDir();
                    case "external-files-path" -> context.getExternalFilesDir(null);
                    default -> null;
                };
                String path = xml.getAttributeValue(null, "path");
                // A missing or empty name is stored as it is, where the library throws
                // IllegalArgumentException.
                if (base != null) roots.put(xml.getAttributeValue(null, "name"), canonical(new File(base, path != null ? path : "")));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        }
        return roots;
    }

    /** The file's path below root ("" for root itself), or null when it lies outside root. */
    private static String relative(File root, File file) {
        String rootPath = root.getPath();
        String path = file.getPath();
        if (path.equals(rootPath)) return "";
        String prefix = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }
}
