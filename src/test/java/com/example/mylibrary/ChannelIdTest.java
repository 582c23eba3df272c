/*
 * Builds a small real ZIP and splices a signing block with two ID-value pairs in front of its
 * central directory. It then checks that SPModel.getChannelId reads the channel from the second
 * pair, while the untouched ZIP gives null. channelOf writes each byte array to a temp file and
 * points the application's sourceDir at it, because the reader opens the installed APK path.
 */
package com.example.mylibrary;

import android.app.Application;

import com.example.mylibrary.model.SPModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChannelIdTest {

    @Test
    public void readsTheChannelFromTheSigningBlock() throws Exception {
        byte[] zip = plainZip();
        byte[] channel = "{\"channel\":\"huawei_01\"}".getBytes(StandardCharsets.UTF_8);
        ByteBuffer pairs = ByteBuffer.allocate(2 * 12 + 5 + channel.length).order(ByteOrder.LITTLE_ENDIAN);
        // The first pair has another ID and 5 zero bytes, so the reader must skip it by its
        // length, moving 8 + 9 bytes on.
        pairs.putLong(4 + 5).putInt(0x7109871a).put(new byte[5]);
        pairs.putLong(4 + channel.length).putInt(0x71777777).put(channel);
        // The size counts the pairs, the trailing size and the magic, but not the leading size,
        // matching what the reader subtracts from the directory offset; the buffer adds 8 bytes
        // for that leading copy.
        long size = pairs.capacity() + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).put(pairs.array()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        byte[] patched = zip.clone();
        ByteBuffer in = ByteBuffer.wrap(patched).order(ByteOrder.LITTLE_ENDIAN);
        // With no ZIP comment, the end record is the last 22 bytes, and offset 16 inside it holds
        // the directory's start.
        int eocd = zip.length - 22;
        int cdOffset = in.getInt(eocd + 16);
        // The block is inserted before the directory, which pushes the directory back by the
        // block's length, so its offset in the end record rises by the same amount.
        in.putInt(eocd + 16, cdOffset + block.capacity());
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // The new file is the entries, then the block, then the central directory and the end
        // record.
        apk.write(patched, 0, cdOffset);
        apk.write(block.array());
        apk.write(patched, cdOffset, zip.length - cdOffset);

        assertEquals("huawei_01", channelOf(apk.toByteArray()));
        // A plain ZIP has no magic just before its directory, so the reader returns null.
        assertNull(channelOf(zip));
    }

    private static byte[] plainZip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static String channelOf(byte[] apk) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("base", ".apk");
        Files.write(file.toPath(), apk);
        app.getApplicationInfo().sourceDir = file.getPath();
        return SPModel.getChannelId(app);
    }
}
