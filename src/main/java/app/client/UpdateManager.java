/*
 * Checks for app updates against currentVersionCode. fetchLatestInfo downloads the latest
 * description, stores the raw JSON in infoFile and, on failure, records a user message in
 * errorMessage and falls back to that stored copy. isNewer judges a description, verifyFile
 * finishes a download, and cleanUpOldFiles tidies the files beside apkFile.
 */
package app.client;

import app.bridge.HashUtils;
import app.handwriting.ActionHandler;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipException;

import javax.net.ssl.SSLException;

import org.json.JSONObject;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

public final class UpdateManager {
    public final ActionHandler sizeStore;
    public final int currentVersionCode;
    public final File infoFile;
    public final File apkFile;
    public volatile long lastCheckTime;
    public volatile String errorMessage;

    public UpdateManager(int i, File file, File apkFile, ActionHandler sizeStore) {
        this.currentVersionCode = i;
        this.infoFile = file;
        this.apkFile = apkFile;
        this.sizeStore = sizeStore;
    }

    /**
     * Formats as month-day hour:minute on a 24-hour clock, in the default time zone.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * Reads the part file that DownloadUtils.partFile names for this hash; info.sha256 is already
     * lowercase. A wrong length short-circuits before hashing, and any mismatch deletes the part
     * and throws FailureException.
     */
    public final File verifyFile(UpdateInfo info) throws IOException, NoSuchAlgorithmException {
        File apkFile = this.apkFile;
        String sha256 = info.sha256;
        File partFile = DownloadUtils.partFile(apkFile, sha256);
        if (partFile.length() != info.size || !DownloadUtils.fileSha256(partFile).equals(sha256)) {
            partFile.delete();
            throw new FailureException("文件校验失败");
        }
        apkFile.delete();
        if (!partFile.renameTo(apkFile)) {
            throw new IllegalStateException(HashUtils.concatThree("rename ", partFile.getName(), " failed").toString());
        }
        return apkFile;
    }

    public final boolean isNewer(UpdateInfo info) {
        // Null counts as not newer, and so does an equal code: 42 against a current 42 gives
        // false.
        return info != null && info.versionCode > this.currentVersionCode;
    }

    /**
     * A missing file, bad JSON or a missing required key all yield null rather than an exception.
     */
    public final UpdateInfo readCachedInfo() {
        Object readCachedInfo;
        String info;
        try {
            info = FilesKt.readText(this.infoFile, Charsets.UTF_8);
            readCachedInfo = new UpdateInfo(new JSONObject(info));
        } catch (Throwable th) {
            readCachedInfo = new kotlin.Result.Failure(th);
        }

        return (UpdateInfo) (readCachedInfo instanceof kotlin.Result.Failure ? null : readCachedInfo);
    }

    public final void cleanUpOldFiles() {
        String sha;
        File apkFile = this.apkFile;
        if (apkFile.exists()) {
            // An existing apk survives only if its Long from sizeStore.b exceeds
            // currentVersionCode, with null counting as 0. For example, 41 with a current 42
            // deletes it.
            Long l = (Long) this.sizeStore.b(apkFile);
            if ((l != null ? l : 0L) <= this.currentVersionCode) {
                apkFile.delete();
            }
        }
        UpdateInfo cachedInfo = readCachedInfo();
        if (cachedInfo == null) {
            sha = null;
        } else if (!isNewer(cachedInfo)) {
            cachedInfo = null;
        }
        // sha is non-null only when cached info exists and is newer, so partFile is null when
        // there is no pending update.
        if (cachedInfo == null) {
            sha = null;
        } else {
            sha = cachedInfo.sha256;
        }
        File partFile = sha == null ? null : DownloadUtils.partFile(this.apkFile, sha);
        File file = this.apkFile;
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            // Deletes each sibling that PartFileFilter accepts for this apk and part file;
            // listFiles gives null for a missing or unreadable folder.
            File[] listFiles = parentFile.listFiles(new PartFileFilter(file, partFile));
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    file2.delete();
                }
            }
        }
    }

    public final UpdateInfo fetchLatestInfo() {
        Object info;
        try {
            String text = DownloadUtils.fetchText(ApiClient.server("https://dl.example/updates/latest.json"));
            // Parsing comes before the write, so text that is not valid update JSON never replaces
            // the stored copy.
            JSONObject jSONObject = new JSONObject(text);
            info = new UpdateInfo(jSONObject);
            FilesKt.writeText(this.infoFile, text, Charsets.UTF_8);
            this.errorMessage = null;
        } catch (Throwable th) {
            info = new kotlin.Result.Failure(th);
        }
        Throwable failure = p.d_2.a(info);
        if (failure != null) {
            Exception error = null;
            if (failure instanceof Exception) {
                error = (Exception) failure;
            }
            // A Throwable that is not an Exception is wrapped, so it ends with the generic
            // message.
            if (error == null) {
                error = new IllegalStateException(failure);
            }
            String s = "未知错误";
            // SocketTimeoutException, SSLException and ZipException are all IOExceptions, so they
            // are tested before the plain IOException branch. Unknown host, failed connection and
            // no route share one message.
            if (error instanceof FailureException) {
                s = ((FailureException) error).reason;
            } else if (error instanceof SocketTimeoutException) {
                s = "下载超时";
            } else if (!(error instanceof UnknownHostException) && !(error instanceof ConnectException) && !(error instanceof NoRouteToHostException)) {
                if (error instanceof SSLException) {
                    s = "安全连接失败，请检查手机时间或换个网络";
                } else if (error instanceof ZipException) {
                    s = "文件损坏";
                } else if (error instanceof IOException) {
                    s = "下载中断";
                }
            } else {
                s = "连不上网络";
            }
            this.errorMessage = s;
            // fall back to the last stored update info
            info = readCachedInfo();
        }
        UpdateInfo info2 = (UpdateInfo) info;
        // Set on both paths; the result is null only when both the fetch and the cache read fail.
        this.lastCheckTime = System.currentTimeMillis();
        return info2;
    }
}
