/*
 * Task that switches the input scheme. Kind 0, built by the second constructor, updates session
 * state: t9Mode for scheme 1, stageLevel, and a cleared learnedLine. It then records a kind 1 copy
 * in deferredActions under "scheme", runs that copy unless the engine has failed, and rebuilds the
 * candidates. Kind 1 pushes the scheme to the engine, first passing the shuangpin tables when the
 * scheme is 2 and a table is given.
 */
package app.ime.input;

import app.action.ShuangpinTable;

import cn.mivirix.engine.Libime;


import kotlin.jvm.internal.Intrinsics;


import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.text.StringsKt;

public final class SchemeTask implements C.a_2 {
    public final int kind;
    public final int scheme;
    public final ShuangpinTable tables;
    public final ZhInputMethod session;

    /**
     * The two constructors differ only in parameter order, and that order sets kind: (int, table,
     * session) builds kind 1.
     */
    public SchemeTask(int i, ShuangpinTable shuangpinTable, ZhInputMethod zhInputMethod) {
        this.kind = 1;
        this.scheme = i;
        this.tables = shuangpinTable;
        this.session = zhInputMethod;
    }

    /**
     * (session, int, table) builds kind 0, the variant that also updates session state.
     */
    public SchemeTask(ZhInputMethod zhInputMethod, int i, ShuangpinTable shuangpinTable) {
        this.kind = 0;
        this.session = zhInputMethod;
        this.scheme = i;
        this.tables = shuangpinTable;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                ZhInputMethod zhInputMethod = this.session;
                int i = this.scheme;
                zhInputMethod.t9Mode = i == 1;
                zhInputMethod.learnedLine.clear();
                zhInputMethod.stageLevel = i;
                SchemeTask schemeTask = new SchemeTask(i, this.tables, zhInputMethod);
                // put replaces any earlier "scheme" entry, so only the latest choice is kept.
                zhInputMethod.deferredActions.put("scheme", schemeTask);
                if (!zhInputMethod.engineFailed) {
                    schemeTask.get();
                }
                // Candidates are rebuilt even when the engine change was only recorded.
                zhInputMethod.lastCandidates = EmptyList.INSTANCE;
                zhInputMethod.updateCandidates();
                return Unit.INSTANCE;
            default:
                int i2 = this.scheme;
                ZhInputMethod zhInputMethod2 = this.session;
                // Tables are passed only for scheme 2, and a null table skips them so only the
                // scheme number is set.
                if (i2 == 2) {
                    ShuangpinTable shuangpinTable = this.tables;
                    if (shuangpinTable != null) {
                        Libime libime = zhInputMethod2.dict;
                        if (libime == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        LinkedHashMap linkedHashMap = shuangpinTable.initials;
                        LinkedHashMap linkedHashMap2 = shuangpinTable.finals;
                        LinkedHashMap linkedHashMap3 = shuangpinTable.zeroInitial;
                        long handle = libime.nativePtr;
                        // Initials become value=key strings; e.g. key 'a' with value "xy" gives
                        // "xy=a".
                        ArrayList arrayList = new ArrayList(linkedHashMap.size());
                        Iterator it = linkedHashMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            char charValue = ((Character) entry.getKey()).charValue();
                            arrayList.add(((String) entry.getValue()) + '=' + charValue);
                        }
                        String[] strArr = (String[]) arrayList.toArray(new String[0]);
                        // Finals map one key to several strings, so each string gets its own
                        // value=key entry; the flattened list's size is not known in advance, so
                        // it starts empty.
                        ArrayList arrayList2 = new ArrayList();
                        Iterator it2 = linkedHashMap2.entrySet().iterator();
                        while (it2.hasNext()) {
                            Map.Entry entry2 = (Map.Entry) it2.next();
                            char charValue2 = ((Character) entry2.getKey()).charValue();
                            Collection collection = (Collection) entry2.getValue();
                            ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(collection, 10));
                            Iterator it3 = collection.iterator();
                            while (it3.hasNext()) {
                                // The engine's tables spell ü as v.
                                arrayList3.add(StringsKt.replace((String) it3.next(), (char) 252, 'v', false) + '=' + charValue2);
                            }
                            CollectionsKt.addAll(arrayList2, arrayList3);
                        }
                        String[] strArr2 = (String[]) arrayList2.toArray(new String[0]);
                        // Zero-initial entries are written key=value, the reverse of the other two
                        // tables, and both sides are strings.
                        ArrayList arrayList4 = new ArrayList(linkedHashMap3.size());
                        Iterator it4 = linkedHashMap3.entrySet().iterator();
                        while (it4.hasNext()) {
                            Map.Entry entry3 = (Map.Entry) it4.next();
                            arrayList4.add(((String) entry3.getKey()) + '=' + ((String) entry3.getValue()));
                        }
                        // The three arrays go to the engine in the order initials, finals,
                        // zero-initial.
                        Libime.nativeSetShuangpinTables(handle, strArr, strArr2, (String[]) arrayList4.toArray(new String[0]));
                    }
                }
                Libime libime2 = zhInputMethod2.dict;
                if (libime2 != null) {
                    // The scheme number is set for every scheme, after any tables have been
                    // passed.
                    Libime.nativeSetScheme(libime2.nativePtr, i2);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
        }
    }
}
