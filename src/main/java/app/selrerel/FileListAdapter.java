/*
 * Lists files in a ListView from three sources: the top level of the Downloads folder (fonts and
 * zip archives), the entries of a zip archive, possibly nested inside other zips, and a single
 * file opened from another app. Six mode flags set through setMode, together with inDownloads and
 * the shared lists zipFiles, fontFiles, archiveItems and pathStack, decide what getCount and
 * getItem return. The lists are rebuilt on single-thread executors while loading is true, so the
 * list reads as empty, and finishLoading then shows the result on the UI thread. Nested archives
 * are read by streaming the outer archive and wrapping the stream again at each name in pathStack.
 * Font rows are drawn in their own typeface from typefaceCache and can be saved into the font
 * folder, after which the listener is told the saved name.
 */
package app.selrerel;

import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import app.text.effect.BitmapLoader;
import app.text.effect.SdkChecks;

import app.font.FontDirectories;

import base.BaseActivity;

import app.util.DeviceUtils;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import org.apache.commons.compress.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.MalformedInputException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipException;

import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * ファイルの一覧を ListView にセットするアダプタです。
 *
 * Downloads/ フォルダの内容、zip 書庫の中のエントリ、他のアプリから開かれたファイルを一覧表示します。
 * otf, ttf ファイルは書体ファイルと判断して、その書体で名前を表示します。
 * 書体ファイルはアプリ用の書体フォルダに保存できます。
 */
public class FileListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * ファイルの保存の結果を通知するインターフェイス。
     * 保存されたファイルの名前が渡されます。
     */
    public interface FileSelectListener {

        /** ファイルが保存されたことを知らせます。 */
        void onFileSelected(String fileName);

    }

    // --- 定数 ---

    /** ダウンロードフォルダ */
    public static final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    // ---- フィールド - 初期化 ----

    /** このアダプタを利用するアクティビティ */
    private final FragmentActivity activity;

    /** ファイルが保存された時にコールされるリスナー */
    private final FileSelectListener listener;

    /** プログレス表示を操作するインターフェイス */
    private final KProgressBar.VisibilityListener progress;

    // --- ファイル・リストの状態 ---

    /** ファイルデータを取得中か否かを示します。*/
    private volatile boolean loading = false;

    /** ルート zip 書庫から開いた、中の zip 書庫の名前の一覧です。ルート zip 書庫の中ではなければ空です。 */
    private final List<String> pathStack = new ArrayList<>();

    /** Downloads/ フォルダの zip 書庫、または開かれた zip 書庫のエントリの一覧です。*/
    private final List<String> zipFiles = new ArrayList<>();

    /** zip 書庫の中のアイテムの一覧です。*/
    private final List<String> archiveItems = new ArrayList<>();

    /** ダウンロードフォルダ直下の書体ファイル、または単独で開かれたファイルの一覧です。*/
    private final List<String> fontFiles = new ArrayList<>();

    /** 書体ファイルをキーにした書体インスタンスのマップです。*/
    private final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /** ダウンロードフォルダ直下のファイルの一覧が表示されているか否かを示します。*/
    private boolean atDownloadsRoot;

    /** Downloads/ フォルダの直下の zip 書庫の内容が表示されているか否かを示します。*/
    private boolean inZipFile;

    /** Downloads/ フォルダの zip 書庫の中を表示しているか否かを示します。*/
    private boolean inZipDir;

    /** 開かれたルート zip 書庫のエントリの一覧を表示しているか否かを示します。*/
    private boolean inZipRoot;

    /** ルート zip 書庫の中の zip 書庫の中のアイテムの一覧を表示しているか否かを示します。*/
    private boolean inArchiveDir;

    /** 他のアプリから直接開かれたファイルを表示しているか否かを示します。*/
    private boolean singleFileMode;

    /** Downloads フォルダの中のファイルを取得しているか否かを示します。*/
    private boolean inDownloads;

    /** {@link #loadArchive(Uri, String)} 呼び出しの時に開かれる archive の Uri */
    private Uri archiveUri;

    /** {@link #zipFiles} で選択された zip ファイル名です。 */
    private String archiveName;

    /** {@link #openContentUri(Uri)} または {@link #openFileUri(Uri)} 呼び出しの時に開かれる、単独で開かれるファイルの Uri */
    private Uri contentUri;

    // ----

    /**
     * 新しい {@code FileListAdapter} インスタンスを作成します。
     *
     * @param activity ダイアログを呼び出すアクティビティ
     * @param progress 表示を更新するためにコールされるリスナー
     * @param listener ファイルが保存された時にコールされるリスナー
     */
    public FileListAdapter(FragmentActivity activity, KProgressBar.VisibilityListener progress, FileSelectListener listener) {
        // Only stores the three collaborators and fills no list. Until browseDownloads,
        // openArchiveUri or openUri is called, every mode flag and inDownloads are false, so
        // getCount returns 0.
        this.activity = activity;
        this.progress = progress;
        this.listener = listener;
    }

    // ====

    /**
     * 指定された zip 書庫からリストを作成して入れ替えます。バックグラウンドで呼び出されます。
     *
     * @param uri zip 書庫の Uri
     * @param fileName 元のファイル名
     */
    private void loadArchive(final Uri uri, final String fileName) {
        // Runs on an executor thread started by openContentArchive, after startLoading has made
        // the list read as empty. It lists every non-directory entry of the archive at uri. On an
        // I/O, state or permission failure only a toast is posted, and the previous lists and mode
        // stay as they were.
        progress.onShow();
        List<String> items = null;
        try {
            //noinspection Convert2Diamond
            items = new ArrayList<String>(listArchiveEntries(activity, uri));
        } catch (IOException | IllegalStateException | SecurityException ex) {
            activity.runOnUiThread(() -> showLoadFailedToast(fileName));
        }

        // On success the lists are replaced and the adapter enters mode 3, the root of an archive
        // opened from another app. inDownloads is cleared so later reads go through archiveUri
        // rather than a file in Downloads.
        if (items != null) {
            fontFiles.clear();
            zipFiles.clear();
            archiveItems.clear();
            pathStack.clear();
            zipFiles.addAll(items);
            archiveUri = uri;
            inDownloads = false;
            setMode(3);

            rebuildTypefaces();
            loadZipTypefaces();
        }

        // finishLoading is posted whether or not the listing succeeded, so the list leaves its
        // empty loading state in both cases.
        activity.runOnUiThread(this::finishLoading);
        progress.onHide();
    }

    /**
     * Opens uri through the content resolver, which accepts both file and content schemes. Returns
     * the file entry names in archive order, and try-with-resources closes the stream.
     */
    @NonNull
    private static ArrayList<String> listArchiveEntries(Context context, Uri uri) throws IllegalStateException, IOException, SecurityException {
        //noinspection TryFinallyCanBeTryWithResources
        try(InputStream in = context.getContentResolver().openInputStream(uri)) {
            return listEntryNames(in);
        }
    }

    @NonNull
    private static ArrayList<String> listEntryNames(InputStream in) throws IllegalStateException, IOException, SecurityException {
        // Returns the name of every non-directory entry in stream order. Names are read as SJIS,
        // and Unicode extra fields are honored when present.
        ArrayList<String> fileNames = new ArrayList<>();
        // a file without a zip signature (one too short for an entry reads as empty) is a broken archive
        BufferedInputStream bis = new BufferedInputStream(in);
        byte[] signature = new byte[4];
        // mark and reset let the four signature bytes be checked and then read again by the zip
        // stream. length may be under 4 for a short file, and matches is given that count.
        bis.mark(signature.length);
        int length = IOUtils.readFully(bis, signature);
        bis.reset();
        // A stream that does not start with a zip signature throws ZipException, which callers
        // catch as an IOException.
        if(!ZipArchiveInputStream.matches(signature, length)) throw new ZipException("Not a zip archive");
        //noinspection TryFinallyCanBeTryWithResources
        try(ZipArchiveInputStream zis = new ZipArchiveInputStream(bis, "SJIS", true)) {
            // nextZipEntry is used instead of getNextZipEntry so that one kind of Unicode path
            // extra-field error is retried once rather than ending the listing.
            ZipArchiveEntry entry = nextZipEntry(zis);
            while(entry != null) {
                if(!entry.isDirectory()) fileNames.add(entry.getName());
                entry = nextZipEntry(zis);
            }
        }
        return fileNames;
    }

    /**
     * Shows text as a long toast. It must run on the UI thread, and every caller posts it through
     * runOnUiThread.
     */
    private void showFailureToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Same long toast, used when the zip reader rejects an archive with IllegalStateException.
     */
    private void showUnsupportedToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Same long toast, used when the zip reader reports a bad CRC checksum.
     */
    private void showCorruptToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the executor started by onHtmlEncodingPicked. The entry is decoded with the chosen
     * charset and parsed as legacy-mode HTML off the UI thread, and only the dialog is posted to
     * the UI thread. A read failure yields an empty string and therefore an empty dialog.
     */
    private void showHtmlText(String name, String encoding) {
        String typed = readDecodedText(name, encoding);
        final Spanned spanned = HtmlCompat.fromHtml(typed, HtmlCompat.FROM_HTML_MODE_LEGACY);
        activity.runOnUiThread(() -> showHtmlDialog(spanned));
        progress.onHide();
    }

    private void showHtmlDialog(Spanned spanned) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setMessage(spanned);
        builder.show();
    }

    /**
     * Copies the boxed bytes into an array and decodes it twice. The first pass reads only the
     * bounds; the second decodes the pixels at a sample size taken from the fit scale against 80%
     * of the display. Example: a 1000x800 display gives an 800x640 target, and if computeFitScale
     * returns 0.25 the sample size is (int)(1/0.25) = 4, so each side is decoded at a quarter.
     */
    private static Bitmap decodeSampledBitmap(Context context, @NonNull List<Byte> list) {
        // list
        int len = list.size();
        byte[] buf = new byte[len];
        for(int i = 0; i < len; i++) buf[i] = list.get(i);
        // resize param
        Point display = DeviceUtils.getDisplaySize(context);
        float desiredWidth = display.x * 0.8f;
        float desiredHeight = display.y * 0.8f;
        // decode option
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buf, 0, len, opts);
        float ratio = BitmapLoader.computeFitScale(opts.outWidth, opts.outHeight, desiredWidth, desiredHeight, false);
        // The cast truncates, so a scale of 0.3 gives 1/0.3 = 3.33 and a sample size of 3.
        opts.inSampleSize = (int) (1 / ratio);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(buf, 0, len, opts);
    }

    /**
     * Finds the image entry entryName inside the archive at uri, descending through the names in
     * paths. With an empty list the entry is read straight from the outer archive. Otherwise, a
     * file entry whose name equals any path element either opens the next nested level, by
     * wrapping the current stream in a new zip reader, or, for the last element, becomes the
     * archive that is searched for the image. Example: with paths [a.zip, b.zip], entry a.zip
     * wraps the stream, and inside it b.zip matches last and is searched. Returns null when the
     * path is never matched.
     */
    @Nullable
    private static Bitmap decodeImageFromZipUri(@NonNull Context context, Uri uri, @NonNull List<String> paths, String entryName, String nameEncoding) throws IOException, OutOfMemoryError, IllegalStateException {
        if(paths.isEmpty()) {
            // 最初の zip の中のファイル
            return decodeImageFromUri(context, uri, entryName, nameEncoding);
        }

        InputStream in = context.getContentResolver().openInputStream(uri);
        BufferedInputStream bis = new BufferedInputStream(in);
        ZipArchiveInputStream zis = new ZipArchiveInputStream(bis, nameEncoding, true, true);
        ZipArchiveEntry foundEntry = nextZipEntry(zis);
        // { "path1", ..., "pathN" }[N-1] は、開く zip 書庫の名前なので、ファイル名とは違う
        String lastPathName = paths.get(paths.size()-1);
        while(foundEntry != null) {
            if(!foundEntry.isDirectory()) {
                String n = foundEntry.getName();
                for(int i=0; i<paths.size(); i++) {
                    String p = paths.get(i);
                    if(TextUtils.equals(p, n)) {
                        if(TextUtils.equals(p, lastPathName)) {
                            // zip の階層を開け終えた
                            return decodeImageFromStream(context, zis, entryName, nameEncoding);
                        } else {
                            // 中の zip ファイルが見つかった
                            zis = new ZipArchiveInputStream(new BufferedInputStream(zis), "SJIS", true);
                            // Inner levels are always read with SJIS names, whatever nameEncoding
                            // is. break stops testing path names so that the next entry comes from
                            // the newly wrapped stream.
                            break;
                        }
                    } // if(name equals)
                } // for(path)
            } // if(!isDirectory)
            foundEntry = nextZipEntry(zis);
        } // while(zis.next)

        return null;
    }

    /**
     * Reads entryName from the top level of the archive at uri. The resolver stream is closed when
     * decodeImageFromStream closes the zip reader that wraps it.
     */
    @Nullable
    private static Bitmap decodeImageFromUri(@NonNull Context context, Uri uri, String entryName, String nameEncoding) throws IOException, OutOfMemoryError, IllegalStateException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        return decodeImageFromStream(context, in, entryName, nameEncoding);
    }

    /**
     * Collects the bytes of every entry named entryName into one boxed list, so entries with
     * duplicate names are joined in order. Decoding happens only after the archive has been read
     * to its end. An absent entry leaves the list empty, and that list is still passed to
     * decodeSampledBitmap.
     */
    @Nullable
    private static Bitmap decodeImageFromStream(Context context, InputStream stream, String entryName, String nameEncoding) throws IOException, OutOfMemoryError, IllegalStateException {
        ArrayList<Byte> list = new ArrayList<>();
        //noinspection TryFinallyCanBeTryWithResources
        try(ZipArchiveInputStream zis = new ZipArchiveInputStream(new BufferedInputStream(stream), nameEncoding, true, true)) {
            ZipArchiveEntry entry = nextZipEntry(zis);
            while(entry != null) {
                if(TextUtils.equals(entryName, entry.getName())) {
                    byte[] buf = new byte[1024];
                    int read = 0;
                    while( (read = zis.read(buf)) != -1) {
                        for(int i=0; i<read; i++) list.add(buf[i]);
                    }
                }
                entry = nextZipEntry(zis);
            }
        }
        return decodeSampledBitmap(context, list);
    }

    /**
     * The dialog is shown only when the activity is a BaseActivity that is neither stopped nor
     * finishing; otherwise the bitmap is dropped without notice. The title is the last path
     * segment of the entry name.
     */
    private void showImageDialog(Bitmap bitmap, String name) {
        if(activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if(!baseActivity.isStopped() && !baseActivity.isFinishing()) {
                ImageView image = new ImageView(baseActivity);
                image.setImageBitmap(bitmap);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(fileNameOf(name));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setView(image);
                builder.show();
            }
        }
    }

    /**
     * Runs on an executor started by loadImageAsync. decodeImage turns I/O failures into null, so
     * only an out-of-memory error produces a toast, and a null bitmap shows nothing. The bitmap is
     * copied to an effectively final local so the lambda can capture it.
     */
    private void loadImagePreview(final String name) {
        progress.onShow();
        Bitmap bitmap = null;
        try {
            bitmap = decodeImage(name);
        } catch (OutOfMemoryError err) {
            activity.runOnUiThread(this::showImageTooLargeToast);
        }
        if(bitmap != null) {
            Bitmap fBitmap = bitmap;
            activity.runOnUiThread(() -> showImageDialog(fBitmap, name));
        }
        progress.onHide();
    }

    /**
     * Same flow as showHtmlText, but the decoded text is shown unchanged in a plain message
     * dialog.
     */
    private void showPlainText(String name, String encoding) {
        String typed = readDecodedText(name, encoding);
        activity.runOnUiThread(() -> showMessageDialog(typed));
        progress.onHide();
    }

    /**
     * Saves the entry completeName from the archive at parentEntry into the font folder under its
     * base name. With an empty path list it scans the outer archive directly. Otherwise it
     * descends through the nested archive names as decodeImageFromZipUri does and passes the
     * innermost stream to extractEntry. Returns true only when a file was written; an existing
     * file of that name, or no match, gives false.
     */
    private static boolean extractEntryFromStream(@NonNull Context context, Uri parentEntry, @NonNull List<String> paths, String completeName, String nameEncoding) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(parentEntry);
        BufferedInputStream bis = new BufferedInputStream(in);
        ZipArchiveInputStream zis = new ZipArchiveInputStream(bis, nameEncoding, true, true);
        ZipArchiveEntry entry = nextZipEntry(zis);
        if(paths.isEmpty()) {
            // 最初の zip 直下のファイル
            while(entry != null) {
                if(TextUtils.equals(completeName, entry.getName())) {
                    // fontDirFileOf throws IOException when the base name would not resolve
                    // directly inside the font folder, as for a name of '..'.
                    File out = fontDirFileOf(fileNameOf(completeName));
                    // An existing file is left untouched, and the method keeps scanning and ends
                    // with false.
                    if(!out.exists()) {
                        //noinspection TryFinallyCanBeTryWithResources
                        try(FileOutputStream fos = new FileOutputStream(out); OutputStream os = new BufferedOutputStream(fos)) {
                            IOUtils.copy(zis, os);
                            zis.close();
                        }
                        return true;
                    }
                }
                entry = nextZipEntry(zis);
            }
        } else {
            // paths { "path1", ..., "pathN" }[N-1] は、開く zip 書庫の名前なので、ファイル名とは違う
            String lastPathName = paths.get(paths.size()-1);
            while(entry != null) {
                if(!entry.isDirectory()) {
                    String n = entry.getName();
                    for(int i=0; i<paths.size(); i++) {
                        String p = paths.get(i);
                        if(TextUtils.equals(p, n)) {
                            if(TextUtils.equals(p, lastPathName)) {
                                // zip の階層を開け終えた
                                return extractEntry(zis, completeName, nameEncoding);
                            } else {
                                // 中の zip ファイルが見つかった
                                zis = new ZipArchiveInputStream(new BufferedInputStream(zis), "SJIS", true);
                                break; // --> entry = nextZipEntry
                            }
                        } // if(name equals)
                    } // for(path)
                } // if(!isDirectory)
                entry = nextZipEntry(zis);
            } // while(zis.next)
        }
        return false;
    }

    /**
     * Picks the archive the current list came from: the Downloads zip named archiveName when
     * inDownloads is set, otherwise archiveUri. Entry names are first read as SJIS, and the whole
     * read is repeated with UTF-8 if a MalformedInputException escapes. Any other IOException, an
     * IllegalStateException on the archiveUri branch, or having neither source yields null.
     */
    @Nullable
    private Bitmap decodeImage(String name) throws OutOfMemoryError {
        try {
            if(inDownloads) {
                Uri file = Uri.fromFile(new File(downloadDir, archiveName));
                try {
                    return decodeImageFromZipUri(activity, file, pathStack, name, "SJIS");
                } catch (MalformedInputException ex) {
                    return decodeImageFromZipUri(activity, file, pathStack, name, "UTF-8");
                }
            } else if(archiveUri != null) {
                try {
                    return decodeImageFromZipUri(activity, archiveUri, pathStack, name, "SJIS");
                } catch (MalformedInputException ex) {
                    return decodeImageFromZipUri(activity, archiveUri, pathStack, name, "UTF-8");
                } catch (IllegalStateException ex) {
                    return null;
                }
            }
        } catch (IOException ignore) {
        }
        return null;
    }

    /**
     * Wraps getNextZipEntry. A RuntimeException whose message starts with the extra-field parse
     * error and names an unsupported Unicode path version is answered by one more getNextZipEntry
     * call. Every other runtime failure, and a failure on that second call, propagates.
     */
    private static ZipArchiveEntry nextZipEntry(ZipArchiveInputStream zis) throws IOException {
        try {
            return zis.getNextZipEntry();
        } catch (RuntimeException ex) {
            String msg = ex.getMessage();
            if(msg != null && msg.startsWith("Error parsing extra fields for entry:")) {
                if (msg.contains("Unsupported version")
                        && msg.endsWith("for UniCode path extra data.")) {
                    return zis.getNextZipEntry();
                }
            }
            throw ex;
        }
    }

    /**
     * Scans the innermost archive stream for completeName and copies the entry into the font
     * folder under its base name, unless a file of that name already exists. Closing this zip
     * reader also closes the outer readers it wraps.
     */
    private static boolean extractEntry(InputStream stream, String completeName, String nameEncoding) throws IOException {
        //noinspection TryFinallyCanBeTryWithResources
        try(ZipArchiveInputStream zis = new ZipArchiveInputStream(new BufferedInputStream(stream), nameEncoding, true, true)) {
            ZipArchiveEntry entry = nextZipEntry(zis);
            while(entry != null) {
                if(TextUtils.equals(completeName, entry.getName())) {
                    File out = fontDirFileOf(fileNameOf(completeName));
                    if(!out.exists()) {
                        //noinspection TryFinallyCanBeTryWithResources
                        try(FileOutputStream fos = new FileOutputStream(out); OutputStream os = new BufferedOutputStream(fos)) {
                            IOUtils.copy(zis, os);
                        }
                        return true;
                    }
                }
                entry = nextZipEntry(zis);
            }
        }
        return false;
    }

    /**
     * Runs on the executor started by openZipAsync and brackets openEntry with the progress
     * indicator.
     */
    private void openEntryAsync(String entryName) {
        progress.onShow();
        openEntry(entryName);
        progress.onHide();
    }

    private void showImageTooLargeToast() {
        Toast.makeText(activity, StringRes.image_too_large, Toast.LENGTH_LONG).show();
    }

    /**
     * Each call creates its own single-thread executor, so image loads are not queued behind one
     * another.
     */
    private void loadImageAsync(final String name) {
        Executors.newSingleThreadExecutor().execute(() -> loadImagePreview(name));
    }

    /**
     * Offers three charsets for the HTML entry and passes the chosen index to
     * onHtmlEncodingPicked. Both a custom view inflated from encoding_dialog and the item list are
     * set on the same builder.
     */
    private void showHtmlEncodingPicker(String fileName) {
        final AlertDialog.Builder picker = new AlertDialog.Builder(activity);
        picker.setTitle(fileNameOf(fileName));
        picker.setView(View.inflate(activity, LayoutIds.encoding_dialog, null));
        picker.setItems(new CharSequence[] {"UTF-8", "SHIFT-JIS", "EUC-JP"}, (dialog, which) -> onHtmlEncodingPicked(fileName, dialog, which));
        picker.show();
    }

    /**
     * Maps the picked index to a charset name: 0 is UTF-8, 1 is SJIS for the SHIFT-JIS label, and
     * any other index is EUC-JP. The progress indicator is shown here on the UI thread and hidden
     * by showHtmlText once the dialog is posted.
     */
    private void onHtmlEncodingPicked(String fileName, DialogInterface dialog, int which) {
        progress.onShow();
        final String encoding;
        switch(which) {
        case 0: encoding = "UTF-8"; break;
        case 1: encoding = "SJIS"; break;
        default: encoding = "EUC-JP"; break;
        }
        Executors.newSingleThreadExecutor().execute(() -> showHtmlText(fileName, encoding));
    }

    /**
     * Downloads フォルダの書体ファイルから書体を作成します。
     *
     * @param name ファイル名
     * @return 書体。書体ファイルでないか、読み込めなければ null
     */
    private static Typeface loadTypefaceFile(String name) {
        // Only .otf and .ttf names are tried, and only as files directly inside Downloads. A
        // RuntimeException from Typeface creation becomes null.
        if(!isFontFile(name)) return null;
        try {
            return Typeface.createFromFile(new File(downloadDir, name));
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * For each zip in zipFiles and each name in archiveItems not yet cached, tries to load that
     * font out of the zip in Downloads and caches any success. A name is cached once, from the
     * first zip that yields it, so later archives with the same entry name reuse that typeface.
     * Each uncached pair opens its zip again.
     */
    private void loadZipTypefaces() {
        for(int i=0; i<zipFiles.size(); i++) {
            String zipName = zipFiles.get(i);
            for(String font : archiveItems) {
                if(!typefaceCache.containsKey(font)) {
                    Typeface typeface = loadTypefaceFromZip(zipName, font);
                    if(typeface != null) {
                        typefaceCache.put(font, typeface);
                    }
                }
            }
        }
    }

    /**
     * Caches a typeface for each Downloads font in fontFiles that is not cached yet. Null names
     * are skipped, and failures are not cached, so they are tried again on the next rebuild.
     */
    private void rebuildTypefaces() {
        for(int i=0; i<fontFiles.size(); i++) {
            String name = fontFiles.get(i);
            if(name == null) {
                continue;
            }
            if(!typefaceCache.containsKey(name)) {
                Typeface typeface = loadTypefaceFile(name);
                if(typeface != null) {
                    typefaceCache.put(name, typeface);
                }
            }
        }
    }

    private Typeface getTypefaceFor(String name) {
        if(typefaceCache.containsKey(name)) {
            return typefaceCache.get(name);
        } else {
            return null;
        }
    }

    /**
     * File-scheme counterpart of loadArchive: lists the file at filePath, keeps filePathUri as
     * archiveUri and enters mode 3. Only IOException is caught here, so other failures from the
     * listing produce no toast.
     */
    private void loadArchiveFromFile(String filePath, String fileName, Uri filePathUri) {
        progress.onShow();
        List<String> items = null;
        try {
            //noinspection Convert2Diamond
            items = new ArrayList<String>(listArchiveEntries(activity, Uri.fromFile(new File(filePath))));
        } catch (IOException ex) {
            activity.runOnUiThread(() -> showArchiveErrorToast(fileName));
        }

        if(items != null) {
            zipFiles.clear();
            fontFiles.clear();
            archiveItems.clear();
            pathStack.clear();
            zipFiles.addAll(items);
            this.archiveUri = filePathUri;
            inDownloads = false;
            setMode(3);

            rebuildTypefaces();
            loadZipTypefaces();
        }

        activity.runOnUiThread(this::finishLoading);
        progress.onHide();
    }

    @NonNull
    private String readDecodedText(String completeName, String typeEncoding) {
        try {
            if(inDownloads) {
                Uri file = Uri.fromFile(new File(downloadDir, archiveName));
                try {
                    return readTextFromArchive(activity, file, pathStack, completeName, "SJIS", typeEncoding);
                } catch (MalformedInputException ex) {
                    return readTextFromArchive(activity, file, pathStack, completeName, "UTF-8", typeEncoding);
                }
            } else if(archiveUri != null) {
                try {
                    return readTextFromArchive(activity, archiveUri, pathStack, completeName, "SJIS", typeEncoding);
                } catch (MalformedInputException ex) {
                    return readTextFromArchive(activity, archiveUri, pathStack, completeName, "UTF-8", typeEncoding);
                }
            }
        } catch (IOException | SecurityException ignore) {
        }
        return "";
    }

    @NonNull
    private static String readTextFromArchive(@NonNull Context context, Uri uri, @NonNull List<String> paths, String completeName, String nameEncoding, String typeEncoding) throws IOException {
        if(paths.isEmpty()) {
            return readTextFromUri(context, uri, completeName, nameEncoding, typeEncoding);
        }

        InputStream in = context.getContentResolver().openInputStream(uri);
        BufferedInputStream bis = new BufferedInputStream(in);
        ZipArchiveInputStream zis = new ZipArchiveInputStream(bis, nameEncoding, true, true);
        ZipArchiveEntry foundEntry = nextZipEntry(zis);
        // { "path1", ..., "pathN" }[N-1] は開く zip 書庫名でファイル名とは違う
        String lastZipPath = paths.get(paths.size()-1);
        while(foundEntry != null) {
            if(!foundEntry.isDirectory()) {
                String n = foundEntry.getName();
                for(int i=0; i<paths.size(); i++) {
                    String p = paths.get(i);
                    if(TextUtils.equals(p, n)) {
                        if(TextUtils.equals(p, lastZipPath)) {
                            return readTextFromStream(zis, completeName, nameEncoding, typeEncoding);
                        } else {
                            // 中の zip ファイルが見つかった
                            zis = new ZipArchiveInputStream(new BufferedInputStream(zis), "SJIS", true);
                            // Deeper levels use SJIS names regardless of nameEncoding.
                            break;
                        }
                    } // if(name equals)
                } // for(path)
            } // if(!isDirectory)
            foundEntry = nextZipEntry(zis);
        } // while(zis.next)

        return "";
    }

    @NonNull
    private static String readTextFromUri(@NonNull Context context, Uri uri, String completeName, String nameEncoding, String typeEncoding) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        return readTextFromStream(in, completeName, nameEncoding, typeEncoding);
    }

    @NonNull
    private static String readTextFromStream(InputStream stream, String completeName, String nameEncoding, String typeEncoding) throws IOException {
        StringBuilder strings = new StringBuilder();
        //noinspection TryFinallyCanBeTryWithResources
        try(ZipArchiveInputStream zis = new ZipArchiveInputStream(new BufferedInputStream(stream), nameEncoding, true, true)) {
            ZipArchiveEntry entry = nextZipEntry(zis);
            while(entry != null) {
                if(TextUtils.equals(completeName, entry.getName())) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int read = 0;
                    while ((read = zis.read(buf)) != -1) {
                        bytes.write(buf, 0, read);
                    }
                    strings.append(bytes.toString(typeEncoding));
                }
                entry = nextZipEntry(zis);
            }
        }
        return strings.toString();
    }

    @NonNull
    private static String getExtension(String fileName) {
        int index = 0;
        String extension = "";
        // ファイル名から拡張子 (ドットを含む) を抽出
        index = fileName.lastIndexOf(".");
        if(index != -1) {
            extension = fileName.substring(index);
        } else {
            extension = fileName;
        }
        return extension;
    }

    /**
     * Same index mapping as onHtmlEncodingPicked, leading to a plain text dialog through
     * showPlainText.
     */
    private void onZipEncodingPicked(String fontName, DialogInterface dialog, int which) {
        final String encoding;
        switch(which) {
        case 0: encoding = "UTF-8"; break;
        case 1: encoding = "SJIS"; break;
        default: encoding = "EUC-JP"; break;
        }
        progress.onShow();
        Executors.newSingleThreadExecutor().execute(() -> showPlainText(fontName, encoding));
    }

    /**
     * openItem passes .txt entries here. The title is the entry's base name, and the picked
     * charset decodes the content.
     */
    private void showZipEncodingPicker(final String fontName) {
        final AlertDialog.Builder picker = new AlertDialog.Builder(activity);
        picker.setTitle(fileNameOf(fontName));
        picker.setView(View.inflate(activity, LayoutIds.encoding_dialog, null));
        picker.setItems(new CharSequence[] {"UTF-8", "SHIFT-JIS", "EUC-JP"}, (dialog, which) -> onZipEncodingPicked(fontName, dialog, which));
        picker.show();
    }

    /**
     * Loads fontName from the zip named zipName in the Downloads folder. Entries under __MACOSX,
     * non-zip archive names and non-font names return null at once. The zip is opened with SJIS
     * names, falling back to UTF-8 on IOException, and every entry with exactly that name is
     * copied into one temp file before a typeface is built from it. Any IOException or
     * RuntimeException gives null.
     */
    private Typeface loadTypefaceFromZip(String zipName, String fontName) {
        Typeface typeface = null;
        if(fontName.contains("__MACOSX")) return null;
        if(!isZipFile(zipName)) return null;
        if(!isFontFile(fontName)) return null;

        try {
            File zip = new File(downloadDir, zipName);
            // Typeface.createFromFile needs a real file, so the entry is copied into the app's
            // cache directory first.
            File ttf = File.createTempFile("tmp_", null, activity.getCacheDir());
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(zip, "SJIS");
            } catch (IOException ex) {
                zipFile = new ZipFile(zip, "UTF-8");
            }
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while(entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                if(!entry.getName().equals(fontName)) continue;
                //noinspection TryFinallyCanBeTryWithResources
                try(FileOutputStream fos = new FileOutputStream(ttf); OutputStream os = new BufferedOutputStream(fos)) {
                    IOUtils.copy(zipFile.getInputStream(entry), os);
                }
            }
            typeface = Typeface.createFromFile(ttf);
        } catch (IOException ignore) {
        } catch (RuntimeException ignore) {
        }
        return typeface;
    }

    private static boolean isZipFile(String filePath) {
        return getExtension(filePath).equalsIgnoreCase(".zip");
    }

    /**
     * Decides by extension alone, ignoring case; the file content is not inspected.
     */
    public static boolean isFontFile(String uriOrFilePath) {
        String ext = getExtension(uriOrFilePath);
        return ext.equalsIgnoreCase(".otf") || ext.equalsIgnoreCase(".ttf");
    }

    private static boolean isImageFile(String uriOrFilePath) {
        String ext = getExtension(uriOrFilePath);
        return ext.equalsIgnoreCase(".png") ||
                ext.equalsIgnoreCase(".jpg") ||
                ext.equalsIgnoreCase(".jpeg");
    }

    private static boolean isHtmlFile(String filePath) {
        String ext = getExtension(filePath);
        return ext.equalsIgnoreCase(".html") ||
                ext.equalsIgnoreCase(".htm");
    }

    private static boolean isTextFile(String filePath) {
        String ext = getExtension(filePath);
        return ext.equalsIgnoreCase(".txt");
    }

    /**
     * bindRow draws any name that passes none of these extension tests with a strike-through.
     */
    private static boolean isViewableFile(String filePath) {
        return isFontFile(filePath) ||
                isTextFile(filePath) ||
                isImageFile(filePath) ||
                isHtmlFile(filePath) ||
                isZipFile(filePath);
    }

    /**
     * ファイルパスからファイル名だけを抽出
     */
    @NonNull
    private static String fileNameOf(String filePath) {
        // Returns the part after the last slash. It returns the whole string when there is no
        // slash or the slash is the last character, and an empty string for null. Examples:
        // 'fonts/a.ttf' gives 'a.ttf'; 'fonts/' stays 'fonts/'.
        String fileName = "";
        if(filePath != null) {
            fileName = filePath;
            int index = filePath.lastIndexOf("/");
            if(index != -1 && ((index+1)<filePath.length())) {
              fileName = filePath.substring(index +1);
            }
        }
        return fileName;
    }

    /**
     * 指定されたファイルが書体フォルダに保存済みか否かを取得します。
     *
     * @param name ファイル名
     */
    private static boolean isDownloaded(String name) {
        // Compares by base name only, so a font of the same name from any archive or folder counts
        // as saved.
        File file = new File(FontDirectories.getExternalFontDirectory(), fileNameOf(name));
        return file.exists();
    }

    /**
     * 書体フォルダ直下に置くファイルを取得します。
     *
     * @param name ファイル名
     * @throws IOException ファイルが書体フォルダ直下にならない場合
     */
    @NonNull
    private static File fontDirFileOf(String name) throws IOException {
        // Both sides are made canonical before comparing, so a name with '..' or a subfolder,
        // whose resolved parent is not the font folder itself, is refused. Example: 'a.ttf'
        // resolves directly inside the font folder and passes, while '../a.ttf' resolves one level
        // up and throws.
        File dir = FontDirectories.getExternalFontDirectory();
        File file = new File(dir, name);
        File parent = file.getCanonicalFile().getParentFile();
        if(parent == null || !parent.equals(dir.getCanonicalFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    // ======

    /** ファイルリストのスレッドに渡された DownloadsDir の File[] からリストデータを作成して入れ替えます。 */
    private void scanDownloadsDir(File[] files) {
        // Runs on the executor started by browseDownloads, using the file array read on the UI
        // thread. Only regular files at the top of Downloads are kept, fonts in fontFiles and zips
        // in zipFiles. Everything else, folders included, is dropped.
        progress.onShow();

        zipFiles.clear();
        fontFiles.clear();
        archiveItems.clear();
        pathStack.clear();

        for(File file : files) {
            if(file.isFile()) {
                if(isFontFile(file.getName())) {
                    fontFiles.add(file.getName());
                } else if(isZipFile(file.getName())) {
                    zipFiles.add(file.getName());
                }
            }
        }

        rebuildTypefaces();
        loadZipTypefaces();

        // inDownloads and mode 0 are set before finishLoading, so getCount reports fonts and zips
        // together. Clearing contentUri and archiveUri detaches any archive or file opened
        // earlier.
        inDownloads = true;
        atDownloadsRoot = true;
        contentUri = null;
        archiveUri = null;
        setMode(0);

        progress.onHide();
        activity.runOnUiThread(this::finishLoading);
    }

    // ---- ListView - UI スレッド ----

    /** {@code ListView} のリスト項目が 1つクリックされた時にコールされます。*/
    public void openItem(int which) {
        // Called on the UI thread. Zips are opened in the background, text and HTML entries first
        // ask for a charset, and images load in the background. Fonts and other names do nothing
        // here, since fonts are saved through the row button.
        String name = getItem(which);
        if(isZipFile(name)) {
            openZipAsync(name);
        } else if(isTextFile(name)) {
            showZipEncodingPicker(name);
        } else if(isImageFile(name)) {
            loadImageAsync(name);
        } else if(isHtmlFile(name)) {
            showHtmlEncodingPicker(name);
        }
    }

    /** Downloads フォルダを開きます。*/
    public void browseDownloads() {
        // Returns silently when Downloads is missing or listFiles gives null on an I/O error. The
        // listing is read here; startLoading then empties the view before the scan thread rebuilds
        // the lists.
        File downloads = downloadDir;

        final File dir = downloads;
        if(!dir.exists()) return;
        final File[] files = dir.listFiles();
        if (files == null) return;
        startLoading();
        Executors.newSingleThreadExecutor().execute(() -> scanDownloadsDir(files));
    }

    /**
     * 他のアプリから zip ファイルを開かれた場合にそのデータを開きます。
     * スキームが content, file 以外なら何もしません。
     */
    public void openArchiveUri(@NonNull Uri uri) {
        // content Uris are opened through the resolver by display name, and file Uris by path.
        // Other schemes are ignored.
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            openContentArchive(uri);
        } else if ("file".equals(scheme)) {
            openFileArchiveAsync(uri);
        }
    }

    /** zip 書庫の中にいる場合に階層をひとつ上ります。 */
    public boolean navigateUp() {
        // Returns true only when it started a reload that moves up. In Downloads, the top level
        // returns false and any archive view rescans Downloads, so nested levels go straight back
        // to the folder rather than up one step. For an opened archive, a nested view reloads the
        // root entries from archiveUri, while the root and single-file views return false.
        if(inDownloads) {
            if(atDownloadsRoot) return false;

            else if(inZipFile || inZipDir) {
                browseDownloads();
                return true;
            }

        } else {
            if(singleFileMode) return false;

            else if(inZipRoot) return false;

            else if(inArchiveDir) {
                if(archiveUri != null) {
                    openArchiveUri(archiveUri);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 他のアプリから開いた場合に zip ファイルでないファイルのデータを開きます。
     */
    public void openUri(@NonNull Uri uri) {
        // Unlike openArchiveUri, this loads on the calling thread. Other schemes are ignored.
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            openContentUri(uri);
        } else if ("file".equals(scheme)) {
            openFileUri(uri);
        }
    }

    // ======

    private void showMessageDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Runs on a background thread. At the Downloads top level, entryName is a zip in Downloads:
     * its whole entry list is read and it becomes archiveName. Deeper in Downloads, or in any
     * opened archive, entryName is a nested zip pushed onto pathStack, and the list is read by
     * descending through that stack. The mode becomes 2 in Downloads and 4 otherwise.
     */
    private void openEntry(String entryName) {
        boolean canceled = true;
        try {
            // archiveItems is cleared first so the old listing is gone even when the read fails.
            archiveItems.clear();
            if(inDownloads) {
                if(atDownloadsRoot) {
                    Uri downloadsFile = Uri.fromFile(new File(downloadDir, entryName));
                    List<String> list = listEntriesAt(activity, downloadsFile, pathStack);
                    archiveItems.addAll(list);
                    // Set only after the listing succeeded. Deeper levels keep this top archive's
                    // name, because every later read reopens it from Downloads.
                    archiveName = entryName;
                } else {
                    Uri downloadsFile = Uri.fromFile(new File(downloadDir, archiveName));
                    pathStack.add(entryName);
                    List<String> list = listEntriesAt(activity, downloadsFile, pathStack);
                    archiveItems.addAll(list);
                }
                setMode(2);
            } else {
                pathStack.add(entryName);
                List<String> list = listEntriesAt(activity, archiveUri, pathStack);
                archiveItems.addAll(list);
                setMode(4);
            }
            canceled = false;

        } catch (IOException | SecurityException ex) {
            // An IOException, including the ZipException for a missing signature, shows the
            // open-failed message with the entry name.
            final String message = String.format(activity.getString(StringRes.open_failed), entryName);
            activity.runOnUiThread(() -> showFailureToast(message));
        } catch (IllegalStateException ex) {
            final String message = activity.getString(StringRes.unsupported_archive);
            activity.runOnUiThread(() -> showUnsupportedToast(message));
        } catch (RuntimeException ex) {
            String msg = ex.getMessage();
            if(msg != null && msg.contains("bad CRC checksum")) {
                final String message = activity.getString(StringRes.broken_archive);
                activity.runOnUiThread(() -> showCorruptToast(message));
            }
        }

        // On any failure the navigation state is dropped: pathStack and archiveItems are emptied,
        // and the view returns to the Downloads top level (mode 0) or to the opened archive root
        // (mode 3). Outside Downloads, zipFiles is cleared too, so that root then lists nothing.
        if(canceled) { // 例外発生時
            archiveName = null;
            archiveUri = null;
            pathStack.clear();
            archiveItems.clear();
            if(!inDownloads) zipFiles.clear();
            setMode(inDownloads ? 0 : 3);
            activity.runOnUiThread(this::finishLoading);
        } else {
            // loadZipTypefaces looks up each name in archiveItems as an entry of every zip named
            // in zipFiles, each opened from Downloads.
            rebuildTypefaces();
            loadZipTypefaces();
            activity.runOnUiThread(this::finishLoading);
        }
    }

    /**
     * startLoading runs on the UI thread before the worker starts, so the list is empty while
     * openEntry changes the shared lists.
     */
    private void openZipAsync(String entryName) {
        startLoading();
        Executors.newSingleThreadExecutor().execute(() -> openEntryAsync(entryName));
    }

    /**
     * Lists file entries at the archive level named by the last element of upTrackingNames,
     * descending as decodeImageFromZipUri does. An empty list reads the outer archive in full
     * through listArchiveEntries. Inner levels are read with SJIS names, and a path that is never
     * matched gives an empty list.
     */
    private static List<String> listEntriesAt(@NonNull Context context, Uri uri, @NonNull List<String> upTrackingNames) throws IllegalStateException, IOException, SecurityException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        ZipArchiveInputStream zis = new ZipArchiveInputStream(new BufferedInputStream(in), "SJIS", true);
        ZipArchiveEntry entry = nextZipEntry(zis);
        if(upTrackingNames.isEmpty()) {
            return listArchiveEntries(context, uri);
        }
        // trackings は、開く zip 書庫の名前なのでファイルの名前とは異なる
        String lastZipPath = upTrackingNames.get(upTrackingNames.size()-1);
        while(entry != null) {
            if(!entry.isDirectory()) {
                String n = entry.getName();
                for(int i=0; i< upTrackingNames.size(); i++) {
                    String p = upTrackingNames.get(i);
                    if(TextUtils.equals(p, n)) {
                        if(TextUtils.equals(p, lastZipPath)) {
                            // listEntryNames reads on from the current stream, which now holds the
                            // content of the last named nested archive. It checks the zip
                            // signature again, so a nested entry that is not a zip throws
                            // ZipException.
                            return listEntryNames(zis);
                        } else {
                            zis = new ZipArchiveInputStream(new BufferedInputStream(zis), "SJIS", true);
                            break;
                        }
                    }
                }
            }
            entry = nextZipEntry(zis);
        }

        return new ArrayList<>();
    }

    // --- ListView view holder ---

    private static class ViewHolder {
        /**
         * getView stores these row views in the row's tag, so recycled rows skip findViewById.
         */
        TextView nameView;
        Button actionButton;
    }

    /**
     * Draws the name in its cached typeface, if there is one. Names that are not a known viewable
     * type, or that lie under __MACOSX, are struck through. Only font rows outside __MACOSX show
     * the save button, which is tagged with the full entry name for onExtractClicked and disabled
     * with the saved label once a file of that base name exists in the font folder.
     */
    private void bindRow(@NonNull ViewHolder holder, String name) {
        holder.nameView.setText(name);
        holder.nameView.setTypeface(getTypefaceFor(name));
        holder.nameView.getPaint().setStrikeThruText(!isViewableFile(name));
        if(name.contains("__MACOSX")) {
            holder.nameView.getPaint().setStrikeThruText(true);
        }

        holder.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        if (isFontFile(name) && !name.contains("__MACOSX")) {
            boolean isDownloaded = isDownloaded(name);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setTag(name);
            holder.actionButton.setText(isDownloaded ? StringRes.saved : StringRes.save);
            holder.actionButton.setEnabled(!isDownloaded);
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }
    }

    @Override // BaseAdapter
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        final ViewHolder holder;
        // A new row inflates the layout, wires the save button to this adapter and stores the
        // holder. A recycled row reuses its holder, so the click listener is set once per row
        // view.
        if(convertView == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(LayoutIds.file_list_item, parent, false);
            holder.nameView = view.findViewById(ViewIds.file_name);
            holder.actionButton = view.findViewById(ViewIds.save_button);
            holder.actionButton.setOnClickListener(this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String name = getItem(position);
        bindRow(holder, name);
        return view;
    }

    // --- List extract button onClick (Bgスレッド) ---

    /**
     * 行のボタンがクリックされた時に、その書体ファイルを保存します。
     */
    private void onExtractClicked(View view) {
        // Runs on the executor started by onClick, and the tag set in bindRow gives the entry
        // name. In any archive view the entry is extracted from the archive; at the Downloads top
        // level or for a single opened file the whole file is copied instead. The button is marked
        // saved on the UI thread only on success.
        String entryName = (String) view.getTag();

        progress.onShow();
        if(inZipFile || inZipDir || inZipRoot || inArchiveDir) {
            if(extractEntryToDownloads(entryName)) {
                activity.runOnUiThread(() -> markButtonDone(view));
            }
        } else if(atDownloadsRoot || singleFileMode) {
            if(saveEntryToStorage(entryName)) {
                activity.runOnUiThread(() -> markButtonDoneAfterCopy(view));
            }
        }
        progress.onHide();
    }

    /**
     * uri.getPath gives the absolute file path to read, and the last segment names the file in
     * error messages. If either is null, nothing is opened.
     */
    private void openFileArchiveAsync(@NonNull Uri uri) {
        String filePath = uri.getPath();
        String fileName = uri.getLastPathSegment();
        if(filePath == null || fileName == null) return;
        startLoading();
        Executors.newSingleThreadExecutor().execute(() -> loadArchiveFromFile(filePath, fileName, uri));
    }

    private void showArchiveErrorToast(String fileName) {
        final String message = String.format(activity.getString(StringRes.open_failed), fileName);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Same open-failed toast as showArchiveErrorToast, formatted with the file name; loadArchive
     * uses this one.
     */
    private void showLoadFailedToast(String fileName) {
        final String message = String.format(activity.getString(StringRes.open_failed), fileName);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The display name comes from DeviceUtils.getFileName. Without a name nothing is opened and no
     * loading state is entered.
     */
    private void openContentArchive(@NonNull Uri uri) {
        String fileName = DeviceUtils.getFileName(activity, uri);
        if(fileName == null) return;
        startLoading();
        Executors.newSingleThreadExecutor().execute(() -> loadArchive(uri, fileName));
    }

    /**
     * Runs on the calling thread and enters mode 5, a list of one row: the opened file's name,
     * stored in fontFiles. A font file is copied and turned into a typeface here. rebuildTypefaces
     * then tries the same name as a Downloads file only if that copy failed.
     */
    private void openContentUri(@NonNull Uri uri) {
        String fileName = DeviceUtils.getFileName(activity, uri);
        if(fileName == null) return;
        contentUri = uri;
        inDownloads = false;
        pathStack.clear();
        zipFiles.clear();
        fontFiles.clear();
        archiveItems.clear();
        fontFiles.add(fileName);
        setMode(5);
        Typeface typeface = loadTypefaceFromUri(uri, fileName);
        if(typeface != null) typefaceCache.put(fileName, typeface);

        rebuildTypefaces();
        notifyDataSetChanged();
    }

    /**
     * Same as openContentUri, except that the name is the Uri's last path segment rather than a
     * resolver lookup.
     */
    private void openFileUri(@NonNull Uri uri) {
        String fileName = uri.getLastPathSegment();
        if(fileName == null) return;
        contentUri = uri;
        inDownloads = false;
        pathStack.clear();
        zipFiles.clear();
        fontFiles.clear();
        archiveItems.clear();
        fontFiles.add(fileName);
        setMode(5);
        Typeface typeface = loadTypefaceFromUri(uri, fileName);
        if(typeface != null) typefaceCache.put(fileName, typeface);

        rebuildTypefaces();
        notifyDataSetChanged();
    }

    /**
     * Copies the stream to a temp file in the cache directory because Typeface.createFromFile
     * needs a file. Non-font names, a null stream, or any IOException or RuntimeException give
     * null.
     */
    private Typeface loadTypefaceFromUri(Uri uri, String name) {
        if(!isFontFile(name)) return null;
        try(InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if(in == null) return null;
            File ttf = File.createTempFile("tmp_", null, activity.getCacheDir());
            try(FileOutputStream fos = new FileOutputStream(ttf); OutputStream os = new BufferedOutputStream(fos)) {
                IOUtils.copy(in, os);
            }
            return Typeface.createFromFile(ttf);
        } catch (IOException | RuntimeException ex) {
            return null;
        }
    }

    // --- ListView click button set ---

    /**
     * 指定されたファイルを Downloads/ フォルダ、または単独で開かれた Uri から読み込み、
     * 書体フォルダにコピーします。
     *
     * @param fileName ファイル名
     * @return 保存に成功したか否か
     */
    private boolean saveEntryToStorage(String fileName) {
        // Copies the whole file into the font folder under fileName, reading from Downloads when
        // inDownloads is set and from contentUri otherwise. Returns false without a message if the
        // stream is null or the target exists. An IOException, including a name refused by
        // fontDirFileOf, shows the copy-failed toast. A SecurityException shows the all-files
        // access dialog only when SdkChecks.isAtLeastR() is true, and nothing otherwise.
        try {
            Uri extractedFile;
            if (inDownloads) extractedFile = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName));
            else extractedFile = contentUri;

            InputStream in = activity.getContentResolver().openInputStream(extractedFile);
            if (in != null) {
                File file = fontDirFileOf(fileName);
                if (!file.exists()) {
                    try (FileOutputStream fos = new FileOutputStream(file); OutputStream os = new BufferedOutputStream(fos)) {
                        IOUtils.copy(in, os);
                    }
                    activity.runOnUiThread(() -> notifyFileCopied(fileName));
                    return true;
                }
            }
        } catch (IOException e) {
            activity.runOnUiThread(this::showStorageFailedToast);
        } catch (SecurityException ex) {
            if (SdkChecks.isAtLeastR()) {
                activity.runOnUiThread(this::showStoragePermissionDialog);
            }
        }
        return false;
    }

    /**
     * 指定された zip エントリを zip 書庫から抽出し、書体フォルダに保存します。
     *
     * @param completeName zip エントリの完全なパス
     * @return 保存に成功したか否か
     */
    private boolean extractEntryToDownloads(String completeName) {
        // Extracts completeName from the current archive into the font folder, not into Downloads.
        // The source is archiveName in Downloads or archiveUri, and entry names are retried as
        // UTF-8 after a MalformedInputException. On success the listener gets the base name. A
        // read, write or permission failure shows the extract-failed toast, while an existing file
        // or no match returns false silently.
        boolean isExtract = false;
        try {
            if(inDownloads) {
                Uri parentEntry = Uri.fromFile(new File(downloadDir, archiveName));
                try {
                    isExtract = extractEntryFromStream(activity, parentEntry, pathStack, completeName, "SJIS");
                } catch (MalformedInputException e) {
                    isExtract = extractEntryFromStream(activity, parentEntry, pathStack, completeName, "UTF-8");
                }
            } else {
                try {
                    isExtract = extractEntryFromStream(activity, archiveUri, pathStack, completeName, "SJIS");
                } catch (MalformedInputException ex) {
                    isExtract = extractEntryFromStream(activity, archiveUri, pathStack, completeName, "UTF-8");
                }
            }
            if(isExtract) {
                activity.runOnUiThread(() -> notifyFileChosen(completeName));
                return true;
            }
        } catch (IOException | SecurityException ex) {
            activity.runOnUiThread(this::showExtractFailedToast);
        }
        return false;
    }

    private void showExtractFailedToast() {
        Toast.makeText(activity, StringRes.extract_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing itself; the dialog closes on its own when the negative button is pressed.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
    }

    private void openStorageSettings(DialogInterface dialogInterface, int i) {
        // The action string opens the system settings screen for granting all-files access.
        Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
        activity.startActivity(intent);
    }

    private void showStorageFailedToast() {
        Toast.makeText(activity, StringRes.copy_failed, Toast.LENGTH_LONG).show();
    }

    private void showStoragePermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(StringRes.all_files_access_message);
        builder.setPositiveButton(StringRes.open_settings, (dialog, which) -> openStorageSettings(dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    /** 展開された zip エントリのファイル名を通知します。*/
    private void notifyFileChosen(String name) {
        // Passes only the base name, because the saved file in the font folder is named by it.
        listener.onFileSelected(fileNameOf(name));
    }

    /** 取得中の空のリストを UI スレッドで ListView に知らせます。この間にバックグラウンドでリストを入れ替えます。 */
    private void startLoading() {
        // Must run on the UI thread before the worker starts. While loading is true getCount
        // returns 0, so the ListView sees no rows while the lists are being replaced.
        loading = true;
        notifyDataSetChanged();
    }

    /** 入れ替えたリストを UI スレッドで ListView に知らせます。 */
    private void finishLoading() {
        // Posted through runOnUiThread after the worker has finished changing the lists, so the
        // ListView sees the new count and rows together.
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * Sets the six view flags so that exactly one is true for 0 to 5: 0 is the Downloads top
     * level, 1 sets inZipFile, 2 a nested level in a Downloads zip, 3 an opened archive root, 4 a
     * nested level inside it, and 5 a single opened file. Any other number clears all six.
     * inDownloads is kept separately and must be set to match.
     */
    private void setMode(int keyNumber) {
        atDownloadsRoot = (keyNumber == 0);
        inZipFile = (keyNumber == 1);
        inZipDir = (keyNumber == 2);
        inZipRoot = (keyNumber == 3);
        inArchiveDir = (keyNumber == 4);
        singleFileMode = (keyNumber == 5);
    }

    /**
     * Disables the pressed button and labels it saved. Runs on the UI thread after a successful
     * extraction.
     */
    private void markButtonDone(View view) {
        view.setEnabled(false);
        ((Button)view).setText(StringRes.saved);
        Toast.makeText(activity, StringRes.font_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as markButtonDone, used after a whole-file copy.
     */
    private void markButtonDoneAfterCopy(View view) {
        view.setEnabled(false);
        ((Button)view).setText(StringRes.saved);
        Toast.makeText(activity, StringRes.font_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike notifyFileChosen, passes fileName unchanged, since that is the name the file was
     * saved under.
     */
    private void notifyFileCopied(String fileName) {
        listener.onFileSelected(fileName);
    }

    @Override
    public void onClick(@NonNull View view) {
        // Only the save button is handled. Each click runs onExtractClicked on its own new
        // executor thread, so the file work stays off the UI thread.
        if(view.getId() == ViewIds.save_button) {
            Executors.newSingleThreadExecutor().execute(() -> onExtractClicked(view));
        }
    }

    /**
     * このリストの書体ファイルをすべて書体フォルダに保存します。
     */
    private void extractAllFonts() {
        // Runs on the executor started by extractAllAsync and walks the current rows through
        // getCount and getItem, saving every font the same way the row button does. Failures show
        // their own toasts but do not stop the loop. One notifyDataSetChanged at the end refreshes
        // the saved states.
        progress.onShow();
        for(int i=0; i<getCount(); i++) {
            String name = getItem(i);
            if(isFontFile(name)) {
                if(inZipFile || inZipDir || inZipRoot || inArchiveDir) {
                    extractEntryToDownloads(name);
                } else if(atDownloadsRoot || singleFileMode) {
                    saveEntryToStorage(name);
                }
            }
        }
        activity.runOnUiThread(this::notifyDataSetChanged);
        progress.onHide();
    }

    @Override // BaseAdapter
    public int getCount() {
        // While loading, every branch is skipped and the count is 0. In Downloads only the top
        // level and nested levels (mode 2) have rows, and the top level counts fonts and zips
        // together. A single opened file always shows one row.
        if(loading) {
            // 取得中は空
        } else if(inDownloads) {
            if(atDownloadsRoot) {
                return zipFiles.size() + fontFiles.size();
            } else if(inZipDir) {
                return archiveItems.size();
            }
        } else if(singleFileMode) {
            return 1;
        } else if(inZipRoot) {
            return zipFiles.size();
        } else if(inArchiveDir) {
            return archiveItems.size();
        }
        return 0;
    }

    // ----

    @Override // BaseAdapter
    public long getItemId(int position) {
        // Rows have no stable ids; every position reports 0.
        return 0;
    }

    @Override // BaseAdapter
    public String getItem(int position) {
        // Maps rows to lists by the same modes as getCount. At the Downloads top level fonts come
        // first, then zips: with 2 fonts and 3 zips, position 1 is fontFiles[1] and position 3 is
        // zipFiles[3 - 2] = zipFiles[1]. Any view other than Downloads, a single file or an
        // archive root reads archiveItems.
        if(inDownloads) {
            if(atDownloadsRoot) {
                List<String> list;
                int index = position;
                if(index < fontFiles.size()) {
                    list = fontFiles;
                } else {
                    list = zipFiles;
                    index = index - fontFiles.size();
                }
                return list.get(index);
            } else {
                return archiveItems.get(position);
            }
        } else if(singleFileMode) {
            return fontFiles.get(position);
        } else if(inZipRoot) {
            return zipFiles.get(position);
        } else {
            return archiveItems.get(position);
        }
    }

    /**
     * Starts extractAllFonts on a new single-thread executor and returns at once.
     */
    public void extractAllAsync() {
        Executors.newSingleThreadExecutor().execute(this::extractAllFonts);
    }
}
