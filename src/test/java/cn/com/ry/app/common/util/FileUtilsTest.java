/*
 * Checks FileUtils against real files in a temporary folder. sizeOf must add up files in nested
 * directories, and byteCountToDisplaySize must switch units at 1024. cleanDirectory must empty a
 * directory without following a symbolic link out of it. Missing paths and plain files must be
 * refused with IllegalArgumentException.
 */
package cn.com.ry.app.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void sizesAreSummedAcrossSubdirectoriesAndShownInBinaryUnits() throws IOException {
        File dir = temp.newFolder("cache");
        Files.write(new File(dir, "a").toPath(), new byte[1000]);
        new File(dir, "sub/deeper").mkdirs();
        Files.write(new File(dir, "sub/deeper/b").toPath(), new byte[536]);
        // 1000 + 536 = 1536 bytes; the directories themselves add nothing to the sum.
        assertEquals(1536, FileUtils.sizeOf(dir));
        assertEquals(1000, FileUtils.sizeOf(new File(dir, "a")));
        assertThrows(IllegalArgumentException.class, () -> FileUtils.sizeOf(new File(dir, "missing")));

        assertEquals("1023 B", FileUtils.byteCountToDisplaySize(1023));
        // The expected text uses the same default locale, so the test also holds where the decimal
        // mark is a comma.
        assertEquals(String.format("%.2f KB", 1.0), FileUtils.byteCountToDisplaySize(1024));
        // 1536 × 1024 bytes is 1.5 × 1024 KB, so it shows as 1.50 MB.
        assertEquals(String.format("%.2f MB", 1.5), FileUtils.byteCountToDisplaySize(1536 * 1024));
    }

    @Test
    public void cleaningEmptiesADirectoryButKeepsIt() throws IOException {
        File dir = temp.newFolder("cache");
        Files.write(new File(dir, "a").toPath(), new byte[10]);
        new File(dir, "sub/deeper").mkdirs();
        Files.write(new File(dir, "sub/deeper/b").toPath(), new byte[10]);
        File outside = temp.newFolder("outside");
        Files.write(new File(outside, "kept").toPath(), new byte[10]);
        // The link points outside dir. Deleting through it would empty outside, which the last
        // assertion rules out.
        Files.createSymbolicLink(new File(dir, "link").toPath(), outside.toPath());
        FileUtils.cleanDirectory(dir);
        assertTrue(dir.isDirectory());
        assertArrayEquals(new String[0], dir.list());
        assertArrayEquals(new String[] {"kept"}, outside.list());

        assertThrows(IllegalArgumentException.class, () -> FileUtils.cleanDirectory(new File(dir, "missing")));
        File file = temp.newFile("plain");
        assertThrows(IllegalArgumentException.class, () -> FileUtils.cleanDirectory(file));
    }
}
