/*
 * Loads a synced data file into the local encrypted database in two passes, and each pass reads
 * the file again. readTxtFileFirstCheck runs only CREATE TABLE statements; readTxtFile then runs
 * every other statement in one transaction. Callers must run the first pass before the second so
 * the target tables exist. Each pass first shows a progress text, but only in the foreground and
 * only when a success listener is registered.
 */
package lorravan.com.componentlibrary.thread;

import android.content.Context;

import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.db.DBCipherManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 把同步下来的数据文件写入本地库。文件是 UTF-8 文本，每条 SQL 以 ";" 结尾(可跨行)：
 * 先是建表语句，之后是数据语句。
 */
public class ReadFile {
    private final SQLiteDatabase db;

    public ReadFile(Context context) {
        this.db = DBCipherManager.getInstance(context).db;
    }

    /**
     * 先建好文件里的表，使数据语句有处可写
     */
    public void readTxtFileFirstCheck(File file, boolean backGround) throws IOException {
        progress("正在检查数据...", backGround);
        for (String sql : readStatements(file)) {
            // Table creation runs outside any transaction, so tables created before a later
            // failure remain.
            if (isCreateTable(sql)) {
                db.execSQL(sql);
            }
        }
    }

    /**
     * 在一个事务里执行其余语句，任一条失败则整批不写入
     */
    public void readTxtFile(File file, boolean backGround) throws IOException {
        progress("正在写入数据...", backGround);
        List<String> statements = readStatements(file);
        // If any statement throws, endTransaction runs without setTransactionSuccessful and rolls
        // back the batch. For example, a failure on the third insert undoes the first two.
        db.beginTransaction();
        try {
            for (String sql : statements) {
                if (!isCreateTable(sql)) {
                    db.execSQL(sql);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private boolean isCreateTable(String sql) {
        // Case-insensitive check of the first 12 characters. "create table if not exists" counts,
        // but CREATE INDEX or a statement with leading spaces or comments does not, and those run
        // in the data pass.
        return sql.regionMatches(true, 0, "CREATE TABLE", 0, 12);
    }

    private void progress(String info, boolean backGround) {
        // Progress text is skipped in background mode and when no success listener is set.
        if (!backGround && ComponentInit.getInstance().getSuccess() != null) {
            ComponentInit.getInstance().getSuccess().setProgressbar(info);
        }
    }

    private List<String> readStatements(File file) throws IOException {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines between statements are dropped, while blank lines inside a statement
                // are kept.
                if (current.length() == 0 && line.trim().isEmpty()) {
                    continue;
                }
                current.append(line).append('\n');
                // A statement ends at a line whose trimmed text ends with ";". Two statements on
                // one line therefore stay together as a single string.
                if (line.trim().endsWith(";")) {
                    statements.add(current.toString().trim());
                    current.setLength(0);
                }
            }
        }
        // Trailing text with no final ";" still becomes the last statement.
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }
}
