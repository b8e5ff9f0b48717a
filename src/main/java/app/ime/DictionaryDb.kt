/*
 * Looks up dictionary entries in an open SQLite database and turns each matched row into a
 * JitterModel. The set of table names is read once, when the object is built. Both lookups check
 * that set before they build SQL, so an unknown table gives null without a query. Gloss strings
 * are split into items by the shared parse helper.
 */
package app.ime

import android.database.sqlite.SQLiteDatabase
import app.blur.JitterModel
import java.io.Closeable

class DictionaryDb(val database: SQLiteDatabase) : Closeable {
    /** sqlite_master 中的全部表名，查询前先校验表是否存在。 */
    val tableIndex: Set<String> = database.rawQuery(
        "SELECT name FROM sqlite_master WHERE type='table'",
        null
    ).use { cursor ->
        buildSet { while (cursor.moveToNext()) add(cursor.getString(0)) }
    }

    /** 在 table 中按词与读音查询释义，读音为空的行也参与匹配。
     *  表不存在、无命中，或区分读音的词只命中空读音行时返回 null。 */
    fun findEntry(table: String, word: String, query: String?): JitterModel? {
        if (table !in tableIndex) return null
        // 读音只保留 a–z 字母；为空时只匹配空读音行。
        val lettersOnly = query?.filter { it in 'a'..'z' } ?: ""
        // The table name is put into the SQL text, so only names found in tableIndex reach this
        // point; word and reading are bound parameters.
        val sql = "SELECT reading, gloss, has_readings, pos FROM $table WHERE word=? AND reading IN (?, '')"
        val args = arrayOf(word, lettersOnly)
        var hasRow = false
        return database.rawQuery(sql, args).use { cursor ->
            var found: JitterModel? = null
            while (cursor.moveToNext()) {
                hasRow = true
                val entries = parse(cursor.getString(1))
                found = JitterModel(
                    entries.first(),
                    entries,
                    if (cursor.isNull(3)) null else cursor.getInt(3)
                )
                // 读音非空即为精确命中。
                if (cursor.getString(0).isNotEmpty()) return@use found
                // Example: query "ni3" becomes "ni". A row with reading "ni" returns at once. A
                // lone empty-reading row is kept only when has_readings is 0 or the query had no
                // letters, because hasRow reflects the last row read.
                if (cursor.getInt(2) == 0) hasRow = false  // 该词不区分读音，空读音行可用
            }
            // hasRow 仍为 true：该词区分读音，却只命中了空读音行。
            if (lettersOnly.isEmpty() || !hasRow) found else null
        }
    }

    /** 按 word 列（去首尾空白、转小写）精确查询，只取首行：zh 为释义，
     *  short 为简释（空白时为 null）。表不存在或无匹配时返回 null。 */
    fun findEntryByWord(table: String, word: String): JitterModel? {
        if (table !in tableIndex) return null
        val sql = "SELECT zh, short, pos FROM \"$table\" WHERE word=?"
        val args = arrayOf(word.trim().lowercase())
        return database.rawQuery(sql, args).use { cursor ->
            var out: JitterModel? = null
            while (cursor.moveToFirst()) {
                val shortText = cursor.getString(1).takeUnless { it.isBlank() }
                out = JitterModel(
                    shortText,
                    parse(cursor.getString(0)),
                    if (cursor.isNull(2)) null else cursor.getInt(2)
                )
                break  // 只取首行
            }
            out
        }
    }

    override fun close() = database.close()

    companion object {
        // 半角或全角分号。
        val SPLIT_PATTERN = Regex("[;；]")

        /** 释义按分号拆成几项，去掉首尾空白和空项。 */
        fun parse(gloss: String): List<String> = SPLIT_PATTERN.split(gloss).map { it.trim() }.filter { it.isNotEmpty() }
    }
}
