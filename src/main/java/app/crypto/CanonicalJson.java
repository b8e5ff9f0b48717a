/*
 * Serializes JSON values into one deterministic text form. Object keys are filtered and then
 * written in comparator order rather than JSONObject iteration order, no whitespace is emitted,
 * strings get a fixed escaping, and only integer numbers are accepted. writeObject and writeValue
 * recurse into each other and append to a shared StringBuilder, and writeString handles both keys
 * and string values.
 */
package app.crypto;

import app.ime.ClipFilter;
import keyboard.LexiconQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

public final class CanonicalJson {
    public static final CanonicalJson INSTANCE = new CanonicalJson();

    public static void writeString(String str, StringBuilder sb) {
        sb.append('\"');
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            if (charAt == '\"') {
                sb.append("\\\"");
            } else if (charAt == '\\') {
                sb.append("\\\\");
            } else if (charAt == '\n') {
                sb.append("\\n");
            } else if (charAt == '\r') {
                sb.append("\\r");
            } else if (charAt == '\t') {
                sb.append("\\t");
            } else if (charAt == '\b') {
                sb.append("\\b");
            } else if (charAt == '\f') {
                sb.append("\\f");
            } else if (charAt < ' ') {
                sb.append(String.format("\\u%04x", Arrays.copyOf(new Object[]{Integer.valueOf(charAt)}, 1)));
            } else {
                sb.append(charAt);
            }
        }
        sb.append('\"');
    }

    /**
     * exclude is passed with the key sequence to ClipFilter, and only keys it accepts are written;
     * nested objects are written with exclude null.
     */
    public final void writeObject(JSONObject jSONObject, StringBuilder sb, String exclude) {
        try {
            sb.append('{');
            Iterator<String> keys = jSONObject.keys();
            kotlin.sequences.FilteringSequence iterable = new kotlin.sequences.FilteringSequence(SequencesKt.asSequence(keys), true, new ClipFilter(exclude, 2));

            // Keys are collected into a list and sorted with a FunctionComparator over this
            // LexiconQuery before any are written.
            LexiconQuery lexiconQuery = new LexiconQuery(2, this, CanonicalJson.class, "byCodePoint", "byCodePoint(Ljava/lang/String;Ljava/lang/String;)I", 0, 2);
            FunctionComparator comparison = new FunctionComparator(lexiconQuery);
            List list = new ArrayList();
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                list.add(next);
            }
            Iterable iterable2 = list;
            CollectionsKt.sortWith(list, comparison);
            Iterator iterator2 = iterable2.iterator();
            int i = 0;
            while (iterator2.hasNext()) {
                Object next2 = iterator2.next();
                final int i2 = i + 1;
                // i turns negative only after int overflow, which this guard reports instead of
                // continuing.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                String str = (String) next2;
                // A comma precedes every key but the first, and no whitespace is written.
                if (i > 0) {
                    sb.append(',');
                }
                CanonicalJson canonicalJson = INSTANCE;
                writeString(str, sb);
                sb.append(':');
                canonicalJson.writeValue(jSONObject.get(str), sb);
                i = i2;
            }
            sb.append('}');
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Null and JSONObject.NULL both print null, arrays keep index order, and Integer and Long
     * print in decimal. Any other number type, such as Double, throws IllegalArgumentException.
     */
    public final void writeValue(Object obj, StringBuilder sb) throws JSONException {
        if (obj == null || obj.equals(JSONObject.NULL)) {
            sb.append("null");
        } else if (obj instanceof JSONObject) {
            writeObject((JSONObject) obj, sb, null);
        } else if (obj instanceof JSONArray) {
            sb.append('[');
            JSONArray jSONArray = (JSONArray) obj;
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeValue(jSONArray.get(i), sb);
            }
            sb.append(']');
        } else if (obj instanceof Boolean) {
            sb.append(((Boolean) obj).booleanValue());
        } else if (obj instanceof String) {
            writeString((String) obj, sb);
        } else if ((obj instanceof Integer) || (obj instanceof Long)) {
            sb.append(obj);
        } else {
            throw new IllegalArgumentException("清单里有非整数的数字");
        }
    }

    /**
     * Throws any Throwable unchecked by casting to an erased type parameter.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
