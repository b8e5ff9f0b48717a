// Stand-in: kotlin.text.MatcherMatchResult$groupValues$1 (R8-merged, kind 0) under the name the first commit uses; group(i) or "" as kotlin-stdlib does.
package app.text;

import java.util.AbstractList;

public final class GroupValueList extends AbstractList<String> {
    private final MatcherResult result;

    public GroupValueList(int kind, MatcherResult result) { this.result = result; }
    @Override public String get(int i) { String g = result.matcher.group(i); return g != null ? g : ""; }
    @Override public int size() { return result.matcher.groupCount() + 1; }
}
