/*
 * Keeps per-day usage counters in a JSON file keyed by day string, cached in a TreeMap that load
 * fills once. exportRecent holds the instance lock while it prunes days older than a week, saves
 * and builds the export. save is synchronized on the same instance and writes only while dirty is
 * set. load takes no lock of its own; both shown callers hold it.
 */
package app.client;

import app.io.UpdateHelper;

import java.io.File;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import kotlin.text.Regex;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

public final class UsageStore {
    /**
     * Counters copied into each exported day in this order; a missing counter exports as 0.
     */
    public static final List chartKeys = ArraysKt.asList(new String[]{"chars", "commits", "firstPicks", "otherPicks", "voice", "clipboard", "phrases", "translate", "wordCards"});
    /**
     * Checks shape only, not calendar validity; zero padding makes the TreeMap's string order
     * match date order.
     */
    public static final Regex dayPattern = new Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}");
    public final File file;
    public TreeMap cache;
    public boolean dirty;

    public UsageStore(File file) {
        this.file = file;
    }

    public static JSONArray exportRecent(UsageStore usageStore) {
        try {
            String todayDate = DeviceInfo.todayDate();
            synchronized (usageStore) {
                // headMap is a live view, so clearing it drops every day before today minus seven
                // from the cache. dirty is set only when something was removed.
                String localDate = LocalDate.parse(todayDate).minusDays(7L).toString();
                TreeMap load = usageStore.load();
                Map headMap = load.headMap(localDate);
                if (!headMap.isEmpty()) {
                    headMap.clear();
                    usageStore.dirty = true;
                }
                // save returns at once unless dirty is set.
                usageStore.save();
                // With today D, this keeps D−7 through D−1, at most seven days; today itself is
                // excluded because headMap is exclusive.
                Map recentStats = load.headMap(todayDate);
                if (recentStats.isEmpty()) {
                    return null;
                }

                JSONArray jsonStats = new JSONArray();
                for (Map.Entry entry : (Set<Map.Entry>) recentStats.entrySet()) {
                    String date = (String) entry.getKey();
                    JSONObject dayStats = (JSONObject) entry.getValue();

                    JSONObject dayJson = (JSONObject)new JSONObject().put("day", date);

                    Iterator it = chartKeys.iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        dayJson.put(key, dayStats.optLong(key));
                    }

                    JSONObject gestures = dayStats.optJSONObject("gestures");
                    String stringifiedGestures;
                    if(gestures != null) {
                        stringifiedGestures = gestures.toString();
                    }else {
                        stringifiedGestures = "{}";
                    }
                    if (stringifiedGestures == null) {
                        stringifiedGestures = "{}";
                    }

                    // Re-parsing the text gives the export its own gestures object; absent
                    // gestures become {}.
                    JSONObject gesturesCopy = new JSONObject(stringifiedGestures);

                    dayJson.put("gestures", gesturesCopy);

                    jsonStats.put(dayJson);
                }
                return jsonStats;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads the file only on the first call, so later changes to the file go unseen. Only keys
     * matching dayPattern with object values are kept.
     */
    public final TreeMap load() {
        TreeMap treeMap = this.cache;
        if (treeMap == null) {
            treeMap = new TreeMap();
            try {
                JSONObject jSONObject = new JSONObject(FilesKt.readText(this.file, Charsets.UTF_8));
                Iterator<String> keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    Regex regex = dayPattern;
                    if (regex.matches(next)) {
                        JSONObject optJSONObject = jSONObject.optJSONObject(next);
                        if (optJSONObject != null) {
                            treeMap.put(next, optJSONObject);
                        }
                    }
                }
            } catch (Throwable unused) {
                // missing or unreadable file: keep what was read so far
            }
            this.cache = treeMap;
        }
        return treeMap;
    }

    public final synchronized void save() {
        try {
            if (this.dirty) {
                JSONObject jSONObject = new JSONObject();
                // The file is rewritten whole from the cache.
                for (Map.Entry entry : (Set<Map.Entry>) load().entrySet()) {
                    jSONObject.put((String) entry.getKey(), (JSONObject) entry.getValue());
                }
                try {
                    File file = this.file;
                    String jSONObject2 = jSONObject.toString();
                    UpdateHelper.writeFileAtomically(file, jSONObject2);
                    this.dirty = false;
                } catch (Throwable unused) {
                    // dirty stays set, so a later save tries again
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it, by casting to an erased
     * type parameter. The return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
