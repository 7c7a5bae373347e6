/*
 * Frames OPI messages: encodeMessage puts the payload's byte count in front as a 4-byte big-endian
 * int, and decodeMessage reads that count and then exactly that many bytes, rethrowing I/O
 * failures as unchecked exceptions.
 */
package eu.elnerex.mapi.opi.nl.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

/**
 * OPI framing: a 4-byte big-endian length followed by that many bytes of message.
 */
public class OpiLengthCoder implements Coder {

    public OpiLengthCoder() {
    }

    @Override
    public byte[] encodeMessage(byte[] payload) {
        // Example: a 10-byte payload gives a 14-byte array whose first four bytes are 00 00 00 0A.
        return ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array();
    }

    @Override
    public byte[] decodeMessage(InputStream inputStream) {
        try {
            DataInputStream in = new DataInputStream(inputStream);
            int length = in.readInt();
            byte[] message = new byte[length];
            in.readFully(message);
            return message;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
