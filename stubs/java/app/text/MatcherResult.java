// Stand-in: kotlin.text.MatcherMatchResult (not public in kotlin-stdlib) under the name the first commit uses; holds the JDK Matcher, groupValues is filled lazily by the caller.
package app.text;

import java.util.List;
import java.util.regex.Matcher;

public final class MatcherResult {
    public final Matcher matcher;
    public List<String> groupValues;

    public MatcherResult(Matcher matcher, CharSequence input) { this.matcher = matcher; }
}
