/*
 * Static helpers for update handling: pulling the first capture group out of a name with
 * PackManager's directory pattern, hashing a file with SHA-256, and comparing dotted numeric
 * versions. The methods share no state. The first two read PackManager.packTypeVersions before
 * doing their work.
 */
package app.crypto;

import app.ime.TextFormatter;
import app.io.UpdateHelper;
import kotlin.text.Regex;
import app.text.GroupValueList;
import app.text.MatcherResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateUtils {
    /**
     * Returns group 1 only when the whole input matches the pattern, because matches() is used
     * rather than find(); any other input returns null.
     */
    public static final String matchFirstGroup(String input) {
        // Touches the companion so PackManager is initialised before its pattern is read
        Object companion = PackManager.packTypeVersions;
        Regex dirNamePattern = PackManager.dirNamePattern;
        dirNamePattern.getClass();
        Matcher m = dirNamePattern.toPattern().matcher(input);
        Intrinsics.checkNotNullExpressionValue(m, "matcher(...)");
        MatcherResult result = !m.matches() ? null : new MatcherResult(m, input);
        if (result != null) {
            // Group values are created lazily on first access
            if ((GroupValueList)result.groupValues == null) {
                result.groupValues = new GroupValueList(0, result);
            }
            GroupValueList matches = (GroupValueList)result.groupValues;
            Intrinsics.checkNotNull(matches);
            return (String)matches.get(1);
        }
        return null;
    }

    /**
     * Streams the file through the digest in 64 KiB chunks so the whole file is never held in
     * memory, then turns the digest bytes into one string.
     */
    public static final String hashFileSha256(File file) throws IOException, NoSuchAlgorithmException {
        Object companion = PackManager.packTypeVersions;
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        FileInputStream closeable = new FileInputStream(file);
        try {
            byte[] buffer = new byte[65536];
            while (true) {
                int read = closeable.read(buffer);
                // read returns -1 only at end of stream, so a zero-length read just loops again.
                if (read < 0) {
                    break;
                }
                md.update(buffer, 0, read);
            }
        } catch (Throwable t) {
            try {
                throw t;
            } finally {
                UpdateHelper.closeWithCause(closeable, t);
            }
        }
        // Reached only on the normal path, so the stream is closed exactly once.
        closeable.close();
        byte[] bytes = md.digest();
        Intrinsics.checkNotNullExpressionValue(bytes, "digest(...)");
        // A limit of -1 means no truncation, so the "..." marker is never appended and each byte
        // is formatted by TextFormatter with an empty separator.
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", new TextFormatter(16));
    }

    // Compares dotted numeric versions part by part; missing parts count as 0
    public static boolean isNewerVersion(String a, String b) {
        Intrinsics.checkNotNullParameter(a, "");
        Intrinsics.checkNotNullParameter(b, "");
        // Every part must parse as an int, so "1.2-beta" throws NumberFormatException; an empty
        // string splits into one empty part and also throws.
        Iterable list = StringsKt.split(a, new char[]{'.'}, false, 0);
        final List partsA = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            partsA.add(Integer.parseInt((String)it.next()));
        }
        Iterable list2 = StringsKt.split(b, new char[]{'.'}, false, 0);
        final List partsB = new ArrayList(CollectionsKt.collectionSizeOrDefault(list2, 10));
        Iterator it2 = list2.iterator();
        while (it2.hasNext()) {
            partsB.add(Integer.parseInt((String)it2.next()));
        }
        // Loops to the longer length and pads the shorter list with zeros, so "1.2" against
        // "1.2.0" compares 1-1, 2-2 and 0-0 and ends with false.
        int max = Math.max(partsA.size(), partsB.size());
        for (int i = 0;i < max;++i) {
            int diff = ((Number)(i >= 0 && i < partsA.size() ? partsA.get(i) : Integer.valueOf(0))).intValue() - ((Number)(i >= 0 && i < partsB.size() ? partsB.get(i) : Integer.valueOf(0))).intValue();
            if (diff != 0) {
                // The first differing part decides; "1.10" against "1.9" gives a diff of 1 at
                // index 1, so the result is true.
                return diff > 0;
            }
        }
        // Equal versions are not considered newer.
        return false;
    }
}
