/*
 * Looks up a key in a sorted text file without loading the file, by binary searching over byte
 * offsets with RandomAccessFile reads of at most 256 bytes each. Each probe lands on a byte offset
 * and walks back to the start of the enclosing line. It then reads that whole line and compares
 * the line's key part with the wanted key as unsigned UTF-8 bytes. sourceFile only stores the file
 * given at construction; the static search works on a RandomAccessFile that is already open.
 */
package app.handwriting;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import kotlin.collections.ArraysKt;

public final class SortedLineFinder {
    public final File sourceFile;

    public SortedLineFinder(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    /**
     * Binary search over a file of newline-separated, byte-sorted "key\tvalue" lines.
     * Returns the value for the key, "" if the line has no tab, or null if the key is absent.
     */
    public static String findValueByKey(RandomAccessFile randomAccessFile, String key) throws IOException {
        // Keys are compared as UTF-8 bytes, so the file must be sorted in the same unsigned byte
        // order for lookups to find their entries.
        byte[] keyBytes = key.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(keyBytes, "getBytes(...)");
        // Invariant: low is either 0 or just past a newline, so it is always a line start, and any
        // matching line starts within [low, high).
        long low = 0;
        long high = randomAccessFile.length();
        while (low < high) {
            long mid = (low + high) / 2;
            long lineStart;
            // Walk back from mid in 256-byte chunks to the start of the enclosing line
            while (true) {
                if (mid <= low) {
                    lineStart = low;
                    break;
                }
                // Each step reads up to 256 bytes ending just before mid; the walk never goes
                // below low, which is known to be a line start.
                long searchStart = Math.max(low, mid - 256);
                int chunkSize = (int) (mid - searchStart);
                randomAccessFile.seek(searchStart);
                byte[] chunk = new byte[chunkSize];
                int read = randomAccessFile.read(chunk);
                if (read < 0) {
                    read = 0;
                }
                // A short read at the end of the file shrinks the chunk, so zero bytes that were
                // never read are not scanned.
                if (read != chunkSize) {
                    chunk = Arrays.copyOf(chunk, read);
                    Intrinsics.checkNotNullExpressionValue(chunk, "copyOf(...)");
                }
                byte[] chunk2 = chunk;
                int lastNewline = -1;
                for (int idx = chunk2.length - 1; idx >= 0; idx--) {
                    if (((byte) 10) == chunk2[idx]) {
                        lastNewline = idx;
                        break;
                    }
                }
                if (lastNewline >= 0) {
                    lineStart = searchStart + lastNewline + 1;
                    break;
                }
                // No newline was found in this chunk, so the walk continues further back from the
                // chunk's start.
                mid = searchStart;
            }
            // The line is gathered in 256-byte blocks until a newline or the end of the file; a
            // last line without a trailing newline ends at the empty read.
            byte[] lineData = new byte[0];
            while (true) {
                long filePos = lineStart + lineData.length;
                randomAccessFile.seek(filePos);
                byte[] block = new byte[256];
                int read2 = randomAccessFile.read(block);
                if (read2 < 0) {
                    read2 = 0;
                }
                if (read2 != 256) {
                    block = Arrays.copyOf(block, read2);
                    Intrinsics.checkNotNullExpressionValue(block, "copyOf(...)");
                }
                byte[] block2 = block;
                int nlPos = -1;
                int i = 0;
                int length = block2.length;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    byte b = block2[i];
                    if (((byte) 10) == b) {
                        nlPos = i;
                        break;
                    }
                    i++;
                }
                if (nlPos >= 0) {
                    byte[] lineFragment = Arrays.copyOf(block2, nlPos);
                    Intrinsics.checkNotNullExpressionValue(lineFragment, "copyOf(...)");
                    lineData = ArraysKt.plus(lineData, lineFragment);
                    break;
                }
                if (!(block2.length == 0)) {
                    byte[] lineData2 = ArraysKt.plus(lineData, block2);
                    lineData = lineData2;
                } else {
                    break;
                }
            }
            int delimiterPos = -1;
            int j = 0;
            int length2 = lineData.length;
            while (true) {
                if (j >= length2) {
                    break;
                }
                byte b2 = lineData[j];
                if (((byte) 9) == b2) {
                    delimiterPos = j;
                    break;
                }
                j++;
            }
            Integer tabIndex = delimiterPos;
            if (delimiterPos < 0) {
                tabIndex = null;
            }
            // With no tab, the whole line counts as the key.
            int keyLen = tabIndex != null ? tabIndex.intValue() : lineData.length;
            int cmp = 0;
            int k = 0;
            int length3 = Math.min(keyBytes.length, keyLen);
            while (k < length3) {
                // Masking with 255 compares bytes as unsigned values, so the lead bytes of
                // multibyte UTF-8 characters sort after ASCII.
                cmp = (keyBytes[k] & 255) - (lineData[k] & 255);
                if (cmp != 0) {
                    break;
                }
                k++;
            }
            if (cmp == 0) {
                // When the shared prefix matches, the shorter key sorts first. For example, key
                // "ab" against line "abc\t1" has keyLen 3; both bytes match, cmp = 2 - 3 = -1, and
                // the search moves to the lower half.
                cmp = keyBytes.length - keyLen;
            }
            if (cmp == 0) {
                byte[] data = lineData;
                return keyLen < data.length ? new String(data, keyLen + 1, (data.length - keyLen) - 1, Charsets.UTF_8) : "";
            } else if (cmp < 0) {
                // The wanted key sorts before this line, so only earlier lines remain; lineStart
                // becomes the exclusive upper bound.
                high = lineStart;
            } else {
                // The next range starts just past this line and its newline, which keeps low on a
                // line start.
                low = lineStart + lineData.length + 1;
            }
        }
        // The range is empty, so no line holds the key.
        return null;
    }
}
