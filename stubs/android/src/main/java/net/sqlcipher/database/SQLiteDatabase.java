// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (the native cipher library cannot be loaded on
// the JVM). Only the member the app calls: turning a passphrase into key bytes.
package net.sqlcipher.database;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SQLiteDatabase {

    /** UTF-8 bytes of the passphrase characters. */
    public static byte[] getBytes(char[] data) {
        if (data == null || data.length == 0) return null;
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }
}
