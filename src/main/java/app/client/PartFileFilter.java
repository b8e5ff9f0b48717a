/*
 * Selects leftover partial files that belong to a target file. accept compares file names only,
 * not directories: a name must start with the target's name plus a dot and end in .part. The
 * exclude file is rejected through File.equals. For a target named model.bin, both
 * model.bin.3.part and model.bin.part pass.
 */
package app.client;

import java.io.File;
import java.io.FileFilter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 匹配以目标文件名 + "." 开头、以 ".part" 结尾的文件（不含 exclude 本身）
 */
public final class PartFileFilter implements FileFilter {
    public final File target;
    public final File exclude;

    public PartFileFilter(File target, File exclude) {
        this.target = target;
        this.exclude = exclude;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        if (StringsKt.startsWith(name, target.getName() + ".", false)) {
            String name1 = file.getName();
            Intrinsics.checkNotNullExpressionValue(name1, "getName(...)");
            if (name1.endsWith(".part") && !file.equals(exclude)) {
                return true;
            }
        }
        return false;
    }
}
