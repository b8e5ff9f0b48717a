/*
 * Stateless one-argument functions selected by kind. They include string indenters, constant
 * results (Unit, an empty list, false), a UTF-8 file reader, and a tab-separated encoder and
 * decoder for LogEvent. The rest are two string filters, a byte-to-hex formatter, and a label
 * builder for a TTS holder entry.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;
import app.ime.LogEvent;
import app.ime.TtsHolder;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

/** Lambda bodies, selected by kind. */
public final class ValueMapper implements C.l_2 {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1) {
        Unit INSTANCE = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                // Prefixes a newline and two spaces, so each result starts on a new line indented
                // by two; kinds 1, 2 and 27 do the same.
                String it = (String) p1;
                return "\n  " + it;
            }

            case 1: {
                String it = (String) p1;
                return "\n  " + it;
            }

            case 2: {
                String it = (String) p1;
                return "\n  " + it;
            }

            case 3:
                // Kinds 3 to 20, except 7, 12 and 15, ignore their argument and return Unit.
                return INSTANCE;

            case 4:
                return INSTANCE;

            case 5:
                return INSTANCE;

            case 6:
                return INSTANCE;

            case 7:
                // Returns a function rather than a value. Calling the result returns Unit.
                return new ValueMapper(8);

            case 8:
                return INSTANCE;

            case 9:
                return INSTANCE;

            case 10:
                return INSTANCE;

            case 11:
                return INSTANCE;

            case 12:
                // Returns Kotlin's shared empty list, whatever the argument.
                return EmptyList.INSTANCE;

            case 13:
                return INSTANCE;

            case 14:
                return INSTANCE;

            case 15:
                return Boolean.FALSE;

            case 16:
                return INSTANCE;

            case 17:
                return INSTANCE;

            case 18:
                return INSTANCE;

            case 19:
                return INSTANCE;

            case 20:
                return INSTANCE;

            case 21: {
                File it = (File) p1;
                // Reads the whole file as UTF-8; I/O errors propagate to the caller.
                return FilesKt.readText(it, Charsets.UTF_8);
            }

            case 22: {
                LogEvent it = (LogEvent) p1;
                // Writes one LogEvent per line, with fields in the order at, version, category,
                // count, message separated by tabs; kind 23 parses this format back.
                return it.at + "\t" + it.version + "\t" + it.category + "\t" + it.count + "\t" + it.message + "\n";
            }

            case 23: {
                String line = (String) p1;
                // Splits on every tab with no limit; fields past the fifth are ignored.
                List parts = StringsKt.split(line, new char[] { '\t' }, false, 0);
                // Fewer than five fields, or a first field that is not a long, gives null.
                // Example: "12\t1.0\tui\tx\tboom" parses, and its non-numeric count x becomes 1.
                if (parts.size() >= 5) {
                    Long at = StringsKt.toLongOrNull((String) parts.get(0));
                    if (at != null) {
                        long v = at.longValue();
                        String version = (String) parts.get(1);
                        String category = (String) parts.get(2);
                        Integer count = StringsKt.toIntOrNull((String) parts.get(3));
                        String message = (String) parts.get(4);
                        return new LogEvent(v, version, category, count != null ? count.intValue() : 1, message);
                    }
                }
                return null;
            }

            case 24: {
                String it = (String) p1;
                // Indents by four spaces after the newline, twice as far as the other indenters.
                return "\n    " + it;
            }

            case 25: {
                String it = (String) p1;
                // True for any string that does not start with the word main in double quotes, the
                // quotes included.
                return !StringsKt.startsWith(it, "\"main\"", false);
            }

            case 26: {
                String it = (String) p1;
                // True when the string has at least one non-whitespace character.
                return !StringsKt.isBlank(it);
            }

            case 27: {
                String it = (String) p1;
                return "\n  " + it;
            }

            case 28: {
                Byte it = (Byte) p1;
                // Formats one byte as two lowercase hex digits. A negative byte is taken as
                // unsigned, so 10 gives 0a and -1 gives ff.
                return String.format("%02x", Arrays.copyOf(new Object[] { it }, 1));
            }

            default: {
                // Turns a key-to-TtsHolder entry into key=label. A null key uses a fixed default
                // word, and the label is one of three fixed texts chosen by isReady returning
                // null, true or false.
                Map.Entry entry = (Map.Entry) p1;
                String str = (String) entry.getKey();
                TtsHolder holder = (TtsHolder) entry.getValue();
                String str2 = str == null ? "默认" : str;
                Boolean state = holder.isReady();
                String label;
                if (state == null) {
                    label = "初始化中";
                } else if (state.equals(Boolean.TRUE)) {
                    label = "就绪";
                } else {
                    if (!state.equals(Boolean.FALSE)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    label = "失败";
                }
                return str2 + "=" + label;
            }
        }
    }
}
