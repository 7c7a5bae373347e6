// Stand-in for SafeRoom's com.commonsware.cwac.saferoom.SQLCipherUtils over the framework SQLite (no cipher on
// the JVM): it tells a plain SQLite file from anything else by its header, and "encrypting" leaves the checked
// plain file in place so the SupportFactory stand-in (framework SQLite) can open it.
package com.commonsware.cwac.saferoom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SQLCipherUtils {

    public enum State {
        DOES_NOT_EXIST, UNENCRYPTED, ENCRYPTED
    }

    private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);

    public static State getDatabaseState(Context context, String dbName) {
        File file = context.getDatabasePath(dbName);
        if (!file.exists()) return State.DOES_NOT_EXIST;
        byte[] header = new byte[SQLITE_HEADER.length];
        try (InputStream in = new FileInputStream(file)) {
            int read = in.read(header);
            // An empty file is what a fresh plain database may start as.
            if (read <= 0) return State.UNENCRYPTED;
            return read == header.length && Arrays.equals(header, SQLITE_HEADER) ? State.UNENCRYPTED : State.ENCRYPTED;
        } catch (IOException e) {
            return State.ENCRYPTED;
        }
    }

    public static void encrypt(Context context, String dbName, char[] passphrase) throws IOException {
        File file = context.getDatabasePath(dbName);
        if (!file.exists()) throw new FileNotFoundException(file.getAbsolutePath() + " not found");
        // Without a cipher the file stays plain; it must still open as SQLite, else report the failure.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY)) {
            db.getVersion();
        } catch (RuntimeException e) {
            throw new IOException("Cannot open " + file.getAbsolutePath() + ": " + e.getMessage(), e);
        }
    }
}
