/*
 * Manages downloadable content packs under a root directory: it fetches a remote manifest of
 * offered packs, installs chosen ones, and tracks a state for each pack that listeners can watch.
 * On construction it scans the existing pack directories. It keeps the newest complete version of
 * each pack in installed and deletes leftovers. refresh and refreshManifest fetch and filter the
 * manifest into installedPacks, and downloadPack and tryScheduleDownload hand work to the
 * executor. installPack downloads the zip, extracts it into a staging directory through
 * extractAndChecksum, and renames that directory into place. The shared maps are guarded by lock,
 * and getPackState reduces them to one state per pack.
 */
package app.crypto;

import app.io.UpdateHelper;


import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;


import app.bridge.ActionRunnable;
import app.bridge.ActionTask;
import app.bridge.ImeCallback;

import app.action.StackTraceUtil;

import keyboard.StringMatch;

import app.ime.AssetSupplier;
import app.ime.DaemonThreadFactory;
import app.ime.EventLogger;
import app.ime.EventStore;
import app.ime.TextFormatter;
import app.ime.VoiceTask;

import app.handwriting.ActionHandler;

import app.client.ApiClient;
import app.client.DownloadUtils;
import app.client.FailureException;

import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;

import kotlin.Pair;
import kotlin.Result.Failure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

public final class PackManager {
    /**
     * Holds one directory per installed pack version, named by getNameAndVersion, plus the
     * download area and the manifest copy.
     */
    public final File rootDir;
    public final String baseUrl;
    public final int appVersion;
    public final ActionHandler entryFilter;
    public final AssetSupplier connectivity;
    public final ActionTask enabledFlag;
    public final C.a_2 clock;
    /**
     * Guards installedPacks, lastFetchTime, lastError, activeIds, progress, failures, retryAfter
     * and pendingCallbacks; writes to installed also happen under it.
     */
    public final Object lock;
    /**
     * Despite the name, this holds the packs offered by the last fetched manifest (the
     * parseManifest result), keyed by pack name, and not what is on disk.
     */
    public Map installedPacks;
    /**
     * Packs actually present on disk, keyed by name; a ConcurrentHashMap so getPackDir can read it
     * without taking lock.
     */
    public final ConcurrentHashMap installed;
    /**
     * Ids with a download task started or scheduled; downloadPack and tryScheduleDownload refuse
     * an id already in here.
     */
    public final HashSet activeIds;
    /**
     * Download percent per id; the mere presence of a key makes getPackState report DOWNLOADING.
     */
    public final HashMap progress;
    /**
     * Human-readable failure reason per id, as produced by markFailed.
     */
    public final HashMap failures;
    /**
     * Earliest clock time in milliseconds at which tryScheduleDownload may start another automatic
     * attempt for an id.
     */
    public final HashMap retryAfter;
    /**
     * Stays 0 until the first successful manifest fetch; refreshManifest and getPackState both
     * treat 0 as never fetched.
     */
    public long lastFetchTime;
    public String lastError;
    public final CopyOnWriteArrayList listeners;
    public final ExecutorService executor;
    /**
     * Non-null only while refreshManifest is fetching; runWhenEnabled parks callbacks here so that
     * they run after the fetch ends.
     */
    public ArrayList pendingCallbacks;
    /**
     * Besides being the on-disk copy of the manifest, its File object is the monitor that
     * serializes refreshManifest calls.
     */
    public final File manifestFile;
    public final File downloadDir;
    /**
     * Maps each accepted pack kind to the only format number this build accepts; all three kinds
     * expect format 1.
     */
    public static final Object packTypeVersions;
    public static final Regex dirNamePattern;
    public static final Regex safeNamePattern;

    public PackManager(File root, int appVersion, ActionHandler entryFilter, AssetSupplier connectivity, ActionTask enabledFlag) {
        C.a_2 clock = CurrentTimeMillis.CURRENT_TIME_MILLIS;
        this.rootDir = root;
        this.baseUrl = ApiClient.server("https://downloads.example");
        this.appVersion = appVersion;
        this.entryFilter = entryFilter;
        this.connectivity = connectivity;
        this.enabledFlag = enabledFlag;
        this.clock = clock;
        this.lock = new Object();
        this.installedPacks = MapsKt.emptyMap();
        this.installed = new ConcurrentHashMap();
        this.activeIds = new HashSet();
        this.progress = new HashMap();
        this.failures = new HashMap();
        this.retryAfter = new HashMap();
        this.listeners = new CopyOnWriteArrayList();
        this.executor = Executors.newCachedThreadPool(new DaemonThreadFactory(1));
        this.manifestFile = new File(root, "manifest.json");
        this.downloadDir = new File(root, ".download");
        // Created up front so installPack can write zips here without checking.
        downloadDir.mkdirs();
        // Scan installed pack directories: drop leftovers, incomplete ones and older versions
        File[] entries = root.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                String name = entry.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                // Leftover staging directories come from installs that never reached the final
                // rename, so they are always discarded.
                if (StringsKt.startsWith(name, ".staging-", false)) {
                    deleteQuietly(entry);
                }
                String entryName = entry.getName();
                Intrinsics.checkNotNullExpressionValue(entryName, "getName(...)");
                // Only entries that yield a first group here are treated as pack directories;
                // anything else in the root is left alone.
                Object firstGroup = UpdateUtils.matchFirstGroup(entryName);
                if (firstGroup != null) {
                    Object json;
                    try {
                        // entry.json is written last during install, so a missing or unparsable
                        // one marks an unfinished directory; the failure is turned into null
                        // below.
                        json = new UpdateManifest(new JSONObject(FilesKt.readText(new File(entry, "entry.json"), Charsets.UTF_8)));
                    } catch (Throwable ex) {
                        json = new Failure(ex);
                    }
                    if (json instanceof Failure) {
                        json = null;
                    }
                    UpdateManifest manifest = (UpdateManifest) json;
                    boolean valid = false;
                    if (manifest != null) {
                        long contentBytes = 0;
                        // Only top-level payload files count, since listContentFiles skips
                        // entry.json and .sha256.
                        for (Object file : listContentFiles(entry)) {
                            contentBytes += ((File) file).length();
                        }
                        // Extraction fails once content exceeds unpacked, so a good install totals
                        // at most that; requiring at least that many bytes means a directory
                        // holding fewer bytes is deleted as incomplete.
                        if (contentBytes >= manifest.unpacked) {
                            valid = true;
                        }
                    }
                    if (valid) {
                        String id = manifest.name;
                        UpdateManifest previous = (UpdateManifest) this.installed.get(id);
                        // When two directories hold the same pack, the one that isNewerVersion
                        // does not rank above the current entry is deleted. The newer one replaces
                        // the older in installed, whatever order listFiles returns them in.
                        if (previous != null && !UpdateUtils.isNewerVersion(manifest.version, previous.version)) {
                            deleteQuietly(entry);
                        } else {
                            if (previous != null) {
                                File oldDir = new File(root, previous.getNameAndVersion());
                                deleteQuietly(oldDir);
                            }
                            this.installed.put(id, manifest);
                        }
                    } else {
                        deleteQuietly(entry);
                    }
                }
            }
        }
        ActionRunnable runnable = new ActionRunnable(3, this);
        executor.execute(runnable);
    }

    public final boolean refresh(long ttlMillis) {
        boolean refreshManifest;
        // This list becomes pendingCallbacks during the fetch and collects callbacks from
        // runWhenEnabled.
        ArrayList waitList = new ArrayList();
        try {
            refreshManifest = refreshManifest(ttlMillis, waitList);
        } finally {
            synchronized (this.lock) {
                // Cleared only if it is still our list, so that a later refresh that installed its
                // own list is not disturbed. Clearing it under lock before the loop below stops
                // any further adds while it is iterated.
                if (this.pendingCallbacks == waitList) {
                    this.pendingCallbacks = null;
                }
            }
            for (Object callback : waitList) {
                try {
                    ((C.a_2) callback).get();
                } catch (Throwable th) {
                }
            }
        }
        return refreshManifest;
    }

    public final boolean refreshManifest(long ttlMillis, ArrayList waitList) {
        Object json;
        String error;
        // Concurrent callers queue here, so a second caller rechecks the TTL after the first fetch
        // and usually returns early.
        synchronized (this.manifestFile) {
            long now = ((Number) this.clock.get()).longValue();
            long lastFetchTime;
            synchronized (this.lock) {
                lastFetchTime = this.lastFetchTime;
            }
            // Example: with a TTL of 60000, a last fetch at 1000000 and now at 1030000, the
            // difference is 30000, so the cached manifest is reused and true is returned without
            // fetching.
            if (now - lastFetchTime < ttlMillis) {
                return true;
            }
            synchronized (this.lock) {
                this.pendingCallbacks = waitList;
            }
            try {
                json = DownloadUtils.fetchText(this.baseUrl + "/packs/manifest.json");
            } catch (Throwable ex) {
                json = new Failure(ex);
            }
            Throwable exception = p.d_2.a(json);
            if (exception != null) {
                EventLogger.log("packs", "清单拉取失败 " + StackTraceUtil.describeThrowable(exception, 200));
            }
            Throwable exception2 = p.d_2.a(json);
            if (exception2 == null) {
                String text = (String) json;
                Object map;
                try {
                    map = parseManifest(text);
                } catch (Throwable ex2) {
                    map = new Failure(ex2);
                }
                Throwable exception3 = p.d_2.a(map);
                if (exception3 != null) {
                    EventLogger.log("packs", "清单解析失败 " + StackTraceUtil.describeThrowable(exception3, 200));
                }
                Throwable exception4 = p.d_2.a(map);
                if (exception4 == null) {
                    // The new map replaces installedPacks as a whole, so packs missing from the
                    // new manifest stop being offered.
                    Map mapped = (Map) map;
                    synchronized (this.lock) {
                        this.installedPacks = mapped;
                        // The clock is read again here rather than reusing now, so the TTL runs
                        // from the end of the fetch.
                        this.lastFetchTime = ((Number) this.clock.get()).longValue();
                        error = null;
                        this.lastError = null;
                    }
                    // The raw text is saved only after it has parsed, so the file never holds an
                    // unreadable manifest from this path.
                    UpdateHelper.writeFileAtomically(this.manifestFile, text);
                } else {
                    // A body that fetched but did not parse gets a message of its own, which
                    // points at a network login page rather than at the server.
                    error = "拿到的不是下载清单（公共 Wi-Fi 可能要先登录网页）";
                }
            } else {
                error = describeError(exception2);
            }
        }
        if (error != null) {
            boolean shouldNotify;
            synchronized (this.lock) {
                // Only report the first error before any manifest was fetched, and only when it changed
                shouldNotify = this.lastFetchTime == 0 && !Intrinsics.areEqual(this.lastError, error);
                if (shouldNotify) {
                    this.lastError = error;
                }
            }
            if (shouldNotify) {
                // Listeners get only the error case here; the success path below always notifies.
                notifyListeners(this);
            }
            return false;
        }
        notifyListeners(this);
        return true;
    }

    /**
     * Builds the text for a failed fetch: a fixed prefix, followed by a detail chosen from the
     * exception type.
     */
    public static final String describeError(Throwable error) {
        // A Throwable that is not an Exception, such as an Error, gets no detail and yields only
        // the prefix.
        Exception exception = error instanceof Exception ? (Exception) error : null;
        Object failureMessage = null;
        if (exception != null) {
            if (exception instanceof FailureException) {
                failureMessage = ((FailureException) exception).reason;
            } else if (exception instanceof SocketTimeoutException) {
                failureMessage = "下载超时";
            } else if ((exception instanceof UnknownHostException) || (exception instanceof ConnectException) || (exception instanceof NoRouteToHostException)) {
                failureMessage = "连不上网络";
            } else if (exception instanceof SSLException) {
                failureMessage = "安全连接失败，请检查手机时间或换个网络";
            } else if (exception instanceof ZipException) {
                failureMessage = "文件损坏";
            } else if (exception instanceof IOException) {
                failureMessage = "下载中断";
            } else {
                failureMessage = "未知错误";
            }
        }
        // The network-unreachable detail is dropped because it repeats the prefix. A timeout, for
        // example, yields the prefix, a Chinese comma, and the timeout text.
        return failureMessage == null || failureMessage.equals("连不上网络") ? "连不上下载服务器" : "连不上下载服务器，" + failureMessage;
    }

    public final LinkedHashMap parseManifest(String text) throws JSONException {
        JSONObject root = new JSONObject(text);
        // A missing or non-array packs key throws JSONException, which refreshManifest records as
        // a parse failure.
        JSONArray packs = root.getJSONArray("packs");
        IntRange indices = UpdateHelper.rangeUntil(0, packs.length());
        ArrayList destination = new ArrayList();
        int skipped = 0;
        Iterator iterator = indices.iterator();
        while (((IntProgressionIterator) iterator).hasNext()) {
            JSONObject item = packs.getJSONObject(((IntProgressionIterator) iterator).nextInt());
            Intrinsics.checkNotNull(item);
            // Entries rejected by entryFilter are the only ones counted in skipped; entries
            // dropped later for bad fields, kind or format are discarded without a count.
            boolean allowed = ((Boolean) this.entryFilter.invoke(item)).booleanValue();
            UpdateManifest manifest = null;
            if (!allowed) {
                skipped++;
            } else {
                Object created;
                try {
                    created = new UpdateManifest(item);
                } catch (Throwable ex) {
                    created = new Failure(ex);
                }
                if (created instanceof Failure) {
                    created = null;
                }
                UpdateManifest candidate = (UpdateManifest) created;
                if (candidate != null) {
                    // Keep only pack kinds and formats this build understands
                    Integer expectedVersion = (Integer) ((Map) packTypeVersions).get(candidate.kind);
                    // A candidate is kept only if its kind is known, its format equals the
                    // expected one, and its minApp is not above appVersion. For example, a voice
                    // pack with format 2 or minApp 120 on appVersion 110 is dropped.
                    if (expectedVersion != null && expectedVersion.intValue() == candidate.format && candidate.minApp <= this.appVersion) {
                        manifest = candidate;
                    }
                }
            }
            if (manifest != null) {
                destination.add(manifest);
            }
        }
        if (skipped > 0) {
            EventLogger.log("packs", "清单里 " + skipped + " 条验签不过，已丢弃");
        }
        // Sizes the map for the kept entries, with a floor of 16; for 3 entries, mapCapacity gives
        // 5, so 16 is used.
        int mapSize = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(destination, 10));
        int capacity = mapSize < 16 ? 16 : mapSize;
        LinkedHashMap map = new LinkedHashMap(capacity);
        for (Object element : destination) {
            String key = ((UpdateManifest) element).name;
            // Entries sharing a name overwrite one another, so the last one wins while keeping the
            // first one's position in iteration order.
            map.put(key, element);
        }
        return map;
    }

    public final void downloadPack(String id, boolean userInitiated, C.a_2 onFinished) {
        Intrinsics.checkNotNullParameter(id, "id");
        // While disabled the request is dropped silently, and onFinished is not called.
        if (!((Boolean) this.enabledFlag.a()).booleanValue()) {
            return;
        }
        synchronized (this.lock) {
            // HashSet.add returns false for an id already active, which turns a repeated tap into
            // a no-op.
            if (!this.activeIds.add(id)) {
                return;
            }
            // Clearing the old failure lets getPackState stop reporting FAILED for this id.
            this.failures.remove(id);
        }
        StringMatch runnable = new StringMatch(userInitiated, id, this, onFinished);
        this.executor.execute(runnable);
    }

    public final void runWhenEnabled(boolean successResult, C.a_2 callback) {
        // When disabled, the callback runs at once on the caller's thread, and nothing else
        // happens.
        if (!((Boolean) this.enabledFlag.a()).booleanValue()) {
            callback.get();
            return;
        }
        Boolean handled = null;
        synchronized (this.lock) {
            ArrayList waitList = this.pendingCallbacks;
            // While a manifest fetch is running, the callback is parked on its wait list; refresh
            // runs it after the fetch instead of a separate task being started.
            if (waitList != null) {
                boolean added = waitList.add(callback);
                handled = added;
            }
        }
        if (handled != null) {
            return;
        }
        VoiceTask runnable = new VoiceTask(this, successResult, callback, 2);
        this.executor.execute(runnable);
    }

    public final void installPack(UpdateManifest manifest) throws IOException, NoSuchAlgorithmException {
        try {
            // Both the zip and its unpacked contents must fit on disk at the same time before the
            // zip is deleted.
            if (this.rootDir.getUsableSpace() < manifest.size + manifest.unpacked) {
                // Rounds up to whole decimal megabytes: 1500001 bytes needed gives (1500001 +
                // 999999) / 1000000 = 2 MB.
                throw new FailureException("手机空间不够，需要 " + ((manifest.size + manifest.unpacked) + 999999) / 1000000 + " MB");
            }
            String id = manifest.name;
            // Putting 0 into progress makes the pack show as DOWNLOADING and, being its first
            // entry, notifies all listeners.
            updateProgress(id, 0);
            File zipFile = new File(this.downloadDir, manifest.getNameAndVersion() + ".zip");
            ImeCallback onProgress = new ImeCallback(this, manifest, 13);
            DownloadUtils.downloadFile(manifest.url, manifest.size, manifest.sha256, zipFile, onProgress);
            // Extracting into a dot-prefixed staging directory keeps partial content out of the
            // versioned name that the constructor scan and getPackDir rely on.
            File staging = new File(this.rootDir, ".staging-" + manifest.getNameAndVersion());
            deleteQuietly(staging);
            staging.mkdirs();
            try {
                extractAndChecksum(zipFile, staging, manifest.unpacked);
                // entry.json is written and synced after the payload, so its presence marks a
                // finished directory for the startup scan.
                FileOutputStream out = new FileOutputStream(new File(staging, "entry.json"));
                try {
                    String json = manifest.json.toString();
                    Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                    byte[] bytes = json.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    out.write(bytes);
                    out.getFD().sync();
                } catch (Throwable ex) {
                    UpdateHelper.closeWithCause(out, ex);
                    throw ex;
                }
                out.close();
                File finalDir = new File(this.rootDir, manifest.getNameAndVersion());
                // Any directory already at the final name is removed first, since renameTo does
                // not replace an existing directory.
                deleteQuietly(finalDir);
                if (!staging.renameTo(finalDir)) {
                    throw new FailureException("安装失败");
                }
            } finally {
                // After a successful rename the staging path no longer exists, so this mainly
                // cleans up after failures; the zip is always removed.
                deleteQuietly(staging);
                zipFile.delete();
            }
            EventLogger.log("packs", manifest.name + " " + manifest.version + " 装好");
            synchronized (this.lock) {
                // The installed entry, the progress and the failure are updated together under
                // lock so that getPackState sees one consistent switch to INSTALLED.
                this.installed.put(manifest.name, manifest);
                this.progress.remove(manifest.name);
                this.failures.remove(manifest.name);
            }
            notifyListeners(this);
            // Remove other versions of the same pack
            File[] entries = this.rootDir.listFiles();
            if (entries != null) {
                ArrayList destination = new ArrayList();
                for (File entry : entries) {
                    String entryName = entry.getName();
                    Intrinsics.checkNotNullExpressionValue(entryName, "getName(...)");
                    Object firstGroup = UpdateUtils.matchFirstGroup(entryName);
                    // Any other version directory of this same pack is deleted, while the one just
                    // installed is kept.
                    if (Intrinsics.areEqual(firstGroup, manifest.name) && !Intrinsics.areEqual(entry.getName(), manifest.getNameAndVersion())) {
                        destination.add(entry);
                    }
                }
                for (File entry2 : (ArrayList<File>) destination) {
                    Intrinsics.checkNotNull(entry2);
                    deleteQuietly(entry2);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions unchanged through sneakyThrow, so callers see the
            // original exception type.
            throw sneakyThrow(thrown);
        }
    }

    public final void tryScheduleDownload(String id, boolean metered) {
        Intrinsics.checkNotNullParameter(id, "id");
        // When metered is true, the attempt goes ahead only if connectivity returns true.
        if (!((Boolean) this.enabledFlag.a()).booleanValue() || (metered && !((Boolean) this.connectivity.get()).booleanValue())) {
            return;
        }
        long currentMs = ((Number) this.clock.get()).longValue();
        synchronized (this.lock) {
            boolean alreadyActive = this.activeIds.contains(id);
            // retryAfter is looked up only for ids that are not already active; an active id
            // returns at once either way.
            Long retryAt = alreadyActive ? null : (Long) this.retryAfter.get(id);
            long nextAllowedAt = retryAt != null ? retryAt.longValue() : 0L;
            if (alreadyActive || currentMs < nextAllowedAt) {
                return;
            }
            this.activeIds.add(id);
            // Wait five minutes before the next automatic attempt
            this.retryAfter.put(id, currentMs + 300000L);
        }
        EditCosts runnable = new EditCosts(this, id, 0);
        this.executor.execute(runnable);
    }

    public final void markFailed(String id, Exception ex) {
        EventLogger.log("packs", id + " 下载失败 " + StackTraceUtil.describeThrowable(ex, 200));
        synchronized (this.lock) {
            // Removing progress is what lets getPackState fall through to FAILED, since it checks
            // progress before failures.
            this.progress.remove(id);
            String reason;
            // Same type-to-reason mapping as describeError, with subtypes before IOException, but
            // without the server prefix.
            if (ex instanceof FailureException) {
                reason = ((FailureException) ex).reason;
            } else if (ex instanceof SocketTimeoutException) {
                reason = "下载超时";
            } else if ((ex instanceof UnknownHostException) || (ex instanceof ConnectException) || (ex instanceof NoRouteToHostException)) {
                reason = "连不上网络";
            } else if (ex instanceof SSLException) {
                reason = "安全连接失败，请检查手机时间或换个网络";
            } else if (ex instanceof ZipException) {
                reason = "文件损坏";
            } else if (ex instanceof IOException) {
                reason = "下载中断";
            } else {
                reason = "未知错误";
            }
            this.failures.put(id, reason);
        }
        notifyListeners(this);
    }

    public final void updateProgress(String id, int percent) {
        boolean firstTime = false;
        boolean coarseChange = false;
        synchronized (this.lock) {
            // put returns the previous percent; null means this is the first report for the id.
            Integer previous = (Integer) this.progress.put(id, percent);
            if (previous == null) {
                firstTime = true;
            } else if ((percent / 5) != (previous.intValue() / 5)) {
                // Listeners are only told about changes in 5% steps
                coarseChange = true;
            }
        }
        // The first report notifies listeners with null, the same as other state changes.
        if (firstTime) {
            notifyListeners(this);
            return;
        }
        if (coarseChange) {
            // Bucket changes call each listener with the pack id, so a listener can refresh just
            // that pack.
            for (Object listener : this.listeners) {
                try {
                    ((C.l_2) listener).invoke(id);
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Changes only the in-memory state; no files are touched here.
     */
    public final void forgetPack(String id) {
        synchronized (this.lock) {
            this.installed.remove(id);
            this.failures.remove(id);
        }
        notifyListeners(this);
    }

    public final void deletePack(String id) {
        EventLogger.log("packs", id + " 已删除");
        // The pack is dropped from installed first, so getPackDir returns null before the
        // background task runs.
        forgetPack(id);
        EditCosts runnable = new EditCosts(this, id, 1);
        this.executor.execute(runnable);
    }

    public final EventStore getPackState(String id) {
        EventStore result;
        Intrinsics.checkNotNullParameter(id, "id");
        synchronized (this.lock) {
            UpdateManifest installedManifest = (UpdateManifest) this.installed.get(id);
            UpdateManifest manifest = (UpdateManifest) this.installedPacks.get(id);
            // Priority is installed, then downloading, then failed, then offered by the manifest.
            // If none apply, the result is UNKNOWN with lastError before any manifest fetch, or
            // else UNAVAILABLE.
            result = installedManifest != null ? new EventStore(InstallState.INSTALLED, installedManifest, null, null, 12) : this.progress.containsKey(id) ? new EventStore(InstallState.DOWNLOADING, manifest, (Integer) this.progress.get(id), null, 8) : this.failures.containsKey(id) ? new EventStore(InstallState.FAILED, manifest, null, (String) this.failures.get(id), 4) : manifest != null ? new EventStore(InstallState.NONE, manifest, null, null, 12) : this.lastFetchTime == 0 ? new EventStore(InstallState.UNKNOWN, null, null, this.lastError, 4) : new EventStore(InstallState.UNAVAILABLE, null, null, null, 12);
        }
        return result;
    }

    public final File getPackDir(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // Reads the ConcurrentHashMap without lock; the result is null for a pack that is not
        // installed.
        UpdateManifest manifest = (UpdateManifest) this.installed.get(id);
        if (manifest != null) {
            return new File(this.rootDir, manifest.getNameAndVersion());
        }
        return null;
    }

    public final void deleteInstalledFiles(String id) {
        File[] entries = this.rootDir.listFiles();
        if (entries != null) {
            ArrayList destination = new ArrayList();
            for (File entry : entries) {
                String entryName = entry.getName();
                Intrinsics.checkNotNullExpressionValue(entryName, "getName(...)");
                // Every directory whose extracted group equals the id is removed, whatever its
                // version.
                if (Intrinsics.areEqual(UpdateUtils.matchFirstGroup(entryName), id)) {
                    destination.add(entry);
                }
            }
            for (File entry2 : (ArrayList<File>) destination) {
                Intrinsics.checkNotNull(entry2);
                deleteQuietly(entry2);
            }
        }
    }

    public final void addListener(C.l_2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // CopyOnWriteArrayList lets listeners be added while a notification loop is iterating.
        this.listeners.add(listener);
    }

    static {
        Pair[] pairs = new Pair[3];
        pairs[0] = new Pair("gloss", 1);
        pairs[1] = new Pair("voice", 1);
        pairs[2] = new Pair("handwriting", 1);
        packTypeVersions = MapsKt.mapOf(pairs);
        dirNamePattern = new Regex("([a-z0-9-]+)-(\\d{4}\\.\\d{2}\\.\\d{2}(?:\\.\\d+)?)");
        // Must match a whole name, whose first character cannot be a dot. Names such as ../x, a/b
        // or .hidden are therefore rejected, which keeps every extracted file flat inside the
        // target directory.
        safeNamePattern = new Regex("[A-Za-z0-9_][A-Za-z0-9._-]*");
    }

    /**
     * Passes null instead of a pack id, and swallows each listener's exceptions so that one
     * failing listener cannot stop the rest.
     */
    public static final void notifyListeners(PackManager packManager) {
        for (Object listener : packManager.listeners) {
            try {
                ((C.l_2) listener).invoke(null);
            } catch (Throwable th) {
            }
        }
    }

    public static final void deleteQuietly(File dir) {
        try {
            // The boolean result of deleteRecursively is ignored, and this also works on plain
            // files.
            FilesKt.deleteRecursively(dir);
        } catch (Throwable th) {
        }
    }

    public static final List listContentFiles(File dir) {
        // listFiles returns null for a non-directory or an I/O error, giving an empty list, which
        // counts as 0 content bytes in the startup scan.
        File[] files = dir.listFiles();
        if (files != null) {
            ArrayList out = new ArrayList();
            for (File f : files) {
                // Leaves out entry.json and .sha256, which the installer writes itself, so that
                // only extracted payload is counted.
                if (!Intrinsics.areEqual(f.getName(), "entry.json") && !Intrinsics.areEqual(f.getName(), ".sha256")) {
                    out.add(f);
                }
            }
            return out;
        }
        return EmptyList.INSTANCE;
    }

    public static final void extractAndChecksum(File zipFile, File targetDir, long unpackedLimit) throws IOException, NoSuchAlgorithmException {
        try {
            StringBuilder checksumBuilder = new StringBuilder();
            ZipFile zip = new ZipFile(zipFile);
            try {
                // The byte count runs across all entries rather than per entry. With a limit of
                // 100, entries of 60 and 50 bytes fail partway through the second entry, at 110.
                long totalBytes = 0;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                Intrinsics.checkNotNullExpressionValue(entries, "entries(...)");
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Only flat, plain file names are accepted; entry.json is written by the installer
                    if (entry.isDirectory() || !safeNamePattern.matches(entry.getName()) || Intrinsics.areEqual(entry.getName(), "entry.json")) {
                        throw new FailureException("包里有不认识的文件：" + entry.getName());
                    }
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    FileOutputStream output = new FileOutputStream(new File(targetDir, entry.getName()));
                    try {
                        InputStream input = zip.getInputStream(entry);
                        try {
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = input.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                totalBytes += read;
                                // The check runs on actual bytes read rather than on sizes the zip
                                // headers claim, and it fires before the chunk is written.
                                if (totalBytes > unpackedLimit) {
                                    throw new FailureException("包的内容比清单写的大");
                                }
                                output.write(buffer, 0, read);
                                digest.update(buffer, 0, read);
                            }
                        } catch (Throwable ex) {
                            UpdateHelper.closeWithCause(input, ex);
                            throw ex;
                        }
                        input.close();
                        // Each file is synced before its digest line is recorded, so the checksum
                        // list never names unsynced content.
                        output.getFD().sync();
                    } catch (Throwable ex) {
                        UpdateHelper.closeWithCause(output, ex);
                        throw ex;
                    }
                    output.close();
                    byte[] hashBytes = digest.digest();
                    Intrinsics.checkNotNullExpressionValue(hashBytes, "digest(...)");
                    checksumBuilder.append(ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", new TextFormatter(16)));
                    // Each line is the digest text, two spaces, then the entry name.
                    checksumBuilder.append("  ");
                    checksumBuilder.append(entry.getName());
                    checksumBuilder.append('\n');
                }
            } catch (Throwable ex) {
                UpdateHelper.closeWithCause(zip, ex);
                throw ex;
            }
            zip.close();
            // .sha256 is written only after every entry has been extracted; on failure, partial
            // files stay in targetDir for the caller to delete.
            FileOutputStream checksumOut = new FileOutputStream(new File(targetDir, ".sha256"));
            try {
                String checksumText = checksumBuilder.toString();
                Intrinsics.checkNotNullExpressionValue(checksumText, "toString(...)");
                byte[] bytes = checksumText.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                checksumOut.write(bytes);
                checksumOut.getFD().sync();
            } catch (Throwable ex) {
                UpdateHelper.closeWithCause(checksumOut, ex);
                throw ex;
            }
            checksumOut.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw, so the compiler treats the call
        // as ending the flow.
        throw (T) thrown;
    }

}
