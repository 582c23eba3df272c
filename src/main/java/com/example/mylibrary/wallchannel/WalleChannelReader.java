/*
 * Scans backwards for the ZIP end-of-central-directory record and follows it to the central
 * directory. It then checks that a signing block sits just before that directory and walks the
 * block's ID-value pairs until the channel ID appears. getChannel turns that pair's UTF-8 JSON
 * into the channel string and returns null on any exception or missing field. Every number is read
 * little-endian by seeking within the file, so the APK is never loaded whole.
 */
package com.example.mylibrary.wallchannel;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel that the packaging step wrote into the installed APK: the APK Signing Block
 * (just before the ZIP central directory) holds an ID-value pair 0x71777777 whose value is a JSON
 * object with a "channel".
 */
public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String APK_SIG_BLOCK_MAGIC = "APK Sig Block 42";

    public static String getChannel(Context context) {
        try {
            String json = readChannelBlock(new File(context.getApplicationInfo().sourceDir));
            if (json == null) {
                return null;
            }
            JsonElement channel = JsonParser.parseString(json).getAsJsonObject().get("channel");
            return channel == null ? null : channel.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // End of central directory: 22 bytes plus a comment of at most 65535 bytes.
            long cdOffset = -1;
            // The check pos >= 0 stops small files from being read before their start; for a
            // 100-byte file the loop tries offsets 78 down to 0.
            for (long pos = length - 22; pos >= 0 && pos >= length - 22 - 0xffff; pos--) {
                if (readInt(file, pos) == EOCD_SIGNATURE) {
                    // Offset 16 in the record is where the central directory starts. The mask
                    // reads those 32 bits as unsigned, so offsets past 2 GB stay positive.
                    cdOffset = readInt(file, pos + 16) & 0xffffffffL;
                    break;
                }
            }
            // A value still at -1 means no record was found. Below 32 there is no room even for an
            // empty block: two 8-byte sizes plus the 16-byte magic.
            if (cdOffset < 32) {
                return null;
            }
            // The block ends with its size (8 bytes) and the 16-byte magic.
            byte[] magic = new byte[16];
            file.seek(cdOffset - 16);
            file.readFully(magic);
            if (!APK_SIG_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            // The size counts everything after the leading size field: the pairs, the trailing
            // size and the magic. Subtracting it from cdOffset therefore lands on the first pair,
            // with the leading copy 8 bytes earlier.
            long blockSize = readLong(file, cdOffset - 24);
            long pairsStart = cdOffset - blockSize;
            // Both size copies must agree. A size below 24 could not even hold the block's own
            // trailer.
            if (blockSize < 24 || pairsStart < 8 || readLong(file, pairsStart - 8) != blockSize) {
                return null;
            }
            long pos = pairsStart;
            long pairsEnd = cdOffset - 24;
            // Each pair is an 8-byte length followed by a 4-byte ID and then the value. The length
            // covers the ID and the value, so the next pair starts 8 + length bytes on.
            while (pos + 12 <= pairsEnd) {
                long pairLength = readLong(file, pos);
                // A length under 4 cannot hold the ID, and a pair that runs past the pairs area
                // makes the search stop instead of guessing where the next pair begins.
                if (pairLength < 4 || pos + 8 + pairLength > pairsEnd) {
                    return null;
                }
                if (readInt(file, pos + 8) == CHANNEL_BLOCK_ID) {
                    // The value is the length minus the 4-byte ID; a 23-byte JSON value is stored
                    // with length 27.
                    byte[] value = new byte[(int) (pairLength - 4)];
                    file.seek(pos + 12);
                    file.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + pairLength;
            }
            return null;
        }
    }

    /**
     * Reads 4 bytes at an absolute offset. readFully throws EOFException past the end of the file,
     * and getChannel turns that into null.
     */
    private static int readInt(RandomAccessFile file, long pos) throws IOException {
        byte[] bytes = new byte[4];
        file.seek(pos);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readLong(RandomAccessFile file, long pos) throws IOException {
        byte[] bytes = new byte[8];
        file.seek(pos);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
}
