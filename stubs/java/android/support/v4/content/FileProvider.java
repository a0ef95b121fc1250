// Replacement for support-v4's FileProvider (stubs/): content:// URIs for files under the roots of the
// provider's android.support.FILE_PROVIDER_PATHS meta-data, opened read-only. Not the real library.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider
{
    private static final String META_DATA_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /**
     * When several roots contain the file, this stub takes the first in meta-data order; the
     * support library picks the most specific root.
     */
    public static Uri getUriForFile(Context a_Context, String a_strAuthority, File a_File)
    {
        String path = canonical(a_File);
        for (Map.Entry<String, File> root : readRoots(a_Context, a_strAuthority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
                String relative = path.substring(rootPath.length()).replaceFirst("^/", "");
                return new Uri.Builder().scheme("content").authority(a_strAuthority)
                        .encodedPath("/" + Uri.encode(root.getKey()) + "/" + Uri.encode(relative, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /**
     * The support library's attachInfo throws SecurityException if the provider is exported or
     * does not grant URI permissions; this stub makes no such check.
     */
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri a_Uri, String a_strMode) throws FileNotFoundException
    {
        // The mode is ignored and the file is always opened read-only, whereas the support library
        // maps modes such as "w" and "rw" to the matching flags.
        return ParcelFileDescriptor.open(fileForUri(a_Uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri a_Uri, String[] a_Projection, String a_strSelection, String[] a_SelectionArgs, String a_strSortOrder)
    {
        File file = fileForUri(a_Uri);
        // The projection is ignored and both columns are always returned, whereas the support
        // library returns only the requested ones.
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        cursor.addRow(new Object[] { file.getName(), file.length() });
        return cursor;
    }

    @Override
    public String getType(Uri a_Uri)
    {
        String name = fileForUri(a_Uri).getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri a_Uri, ContentValues a_Values)
    {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri a_Uri, ContentValues a_Values, String a_strSelection, String[] a_SelectionArgs)
    {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri a_Uri, String a_strSelection, String[] a_SelectionArgs)
    {
        // The support library deletes the file and returns 1 or 0; this stub throws.
        throw new UnsupportedOperationException("No external deletes");
    }

    // The file a content URI names: /<root name>/<relative path>, kept inside its root
    private File fileForUri(Uri a_Uri)
    {
        List<String> segments = a_Uri.getPathSegments();
        File root = segments.isEmpty() ? null : readRoots(getContext(), a_Uri.getAuthority()).get(segments.get(0));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + a_Uri);
        }
        String path = a_Uri.getEncodedPath();
        File file = new File(root, Uri.decode(path.substring(path.indexOf('/', 1) + 1)));
        String filePath = canonical(file);
        if (!filePath.equals(root.getPath()) && !filePath.startsWith(root.getPath() + "/")) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return new File(filePath);
    }

    // Root name -> canonical directory, from the provider's <paths> meta-data
    private static Map<String, File> readRoots(Context a_Context, String a_strAuthority)
    {
        PackageManager pm = a_Context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(a_strAuthority, PackageManager.GET_META_DATA);
        XmlResourceParser parser = info == null ? null : info.loadXmlMetaData(pm, META_DATA_PATHS);
        if (parser == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_PATHS + " meta-data for " + a_strAuthority);
        }
        Map<String, File> roots = new LinkedHashMap<String, File>();
        try {
            for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlResourceParser.START_TAG) {
                    continue;
                }
                File base = baseDir(a_Context, parser.getName());
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                if (base != null && name != null) {
                    roots.put(name, new File(canonical(new File(base, path != null ? path : ""))));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_PATHS + " meta-data", e);
        } finally {
            parser.close();
        }
        return roots;
    }

    private static File baseDir(Context a_Context, String a_strTag)
    {
        switch (a_strTag) {
            case "files-path": return a_Context.getFilesDir();
            case "cache-path": return a_Context.getCacheDir();
            case "external-path": return Environment.getExternalStorageDirectory();
            case "external-files-path": return a_Context.getExternalFilesDir(null);
            case "external-cache-path": return a_Context.getExternalCacheDir();
            default: return null;
        }
    }

    private static String canonical(File a_File)
    {
        try {
            return a_File.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + a_File, e);
        }
    }
}
