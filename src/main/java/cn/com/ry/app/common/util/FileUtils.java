package cn.com.ry.app.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileUtils {

    /**
     * Seeded from the clock. It is used only to vary temp file names.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * <p>
     * Returns the size of a file, or recursively of a directory (sum of the length of all files).
     * </p>
     *
     * <p>
     * Note that overflow is not detected, and the return value may be negative
     * if overflow occurs.
     * </p>
     *
     * @param fileOrDir
     *            must not be {@code null}
     * @return size of directory or file in bytes
     * @throws NullPointerException
     *             if the file is {@code null}
     * @throws IllegalArgumentException
     *             if the file does not exist
     */
    public static long sizeOf(final File fileOrDir) {
        if (fileOrDir == null) {
            throw new NullPointerException("File must not be null");
        }
        if (!fileOrDir.exists()) {
            throw new IllegalArgumentException("File does not exist");
        }
        // A directory is summed recursively; a plain file returns its length.
        return fileOrDir.isDirectory() ? sizeOfDirectory(fileOrDir) : fileOrDir.length();
    }

    /**
     * Returns a file in the given directory, named from the prefix, a random number and the
     * suffix, that does not exist yet. The file itself is not created. The
     * <code>prefix</code> parameter must be at least three characters long.
     *
     * @param prefix
     *            prefix to use for the temporary file name
     * @param suffix
     *            suffix to use for the temporary file name, <code>null</code> means ".tmp"
     * @param directory
     *            the {@link File} directory to place the temporary file in
     * @return the {@link File} object for the temporary file
     * @throws IllegalArgumentException
     *             if the prefix is <code>null</code> or shorter than three characters
     */
    public static File createTempFile(String prefix, String suffix,
                                      File directory) {
        if (prefix == null || prefix.length() < 3) {
            throw new IllegalArgumentException(
                    "prefix must be at least 3 characters");
        }
        if (suffix == null) {
            suffix = ".tmp";
        }
        File result;
        // Draws names until one is free. Only the name is checked; nothing is created on disk.
        do {
            result = createTempFileName(prefix, suffix, directory);
        } while (result == null || result.exists());
        return result;
    }

    /**
     * <p>
     * Returns a human-readable version of the file size, where the input
     * represents a specific number of bytes, using binary units (powers of 1024).
     * </p>
     *
     * @param size
     *            the number of bytes
     * @return a human-readable display value (includes units)
     */
    public static String byteCountToDisplaySize(final long size) {
        // Binary units: 1536 gives "1.50 KB", and 1023 gives "1023 B".
        return byteCountToDisplaySize(size, false);
    }

    /**
     * Implementation to choose a proper metric prefix of bytes
     * @param size
     *            the number of bytes
     * @param si
     *            if {@code true} use metric SI units (powers of 1000), if
     *            {@code false} use binary IEC units (powers of 1024)
     * @return a human-readable display value (includes units)
     */
    public static String byteCountToDisplaySize(long size, final boolean si) {
        final long unit = si ? 1000L : 1024L;
        final String displaySize;
        // Negative sizes also take this branch, so -5 gives "-5 B".
        if (size < unit) {
            displaySize = size + " B";
        } else {
            // The exponent is the floor of log base unit. Example: 1536 with si true gives 1, so
            // the prefix is "k" and the text is "1.54 kB". String.format uses the default locale,
            // so the decimal separator may be a comma. Long.MAX_VALUE reaches exponent 6, the last
            // prefix "E".
            final int exponent = (int) (Math.log(size) / Math.log(unit));
            final String prefix = String.valueOf((si ? "kMGTPE" : "KMGTPE").charAt(exponent - 1));
            displaySize = String.format("%.2f %sB", size / Math.pow(unit, exponent), prefix);
        }
        return displaySize;
    }

    /**
     * <p>
     * Gets the extension of a filename.
     * </p>
     * <p>
     * This method returns the textual part of the filename after the last dot.
     * There must be no directory separator after the dot.
     *
     * @param filename
     *            the filename to retrieve the extension of.
     * @return the extension of the file or an empty string if none exists or
     *         {@code null} if the filename is {@code null}.
     */
    public static String getExtension(final String filename) {
        if (filename == null) {
            return null;
        }
        // "a.txt" gives "txt". Both "file." and "dir.d/file" give "".
        final int index = indexOfExtension(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }


    /**
     * <p>
     * Copies the contents of the source file to the destination file,
     * overwriting the destination if it exists.
     * </p>
     *
     * @param srcFile
     *            an existing file to copy
     * @param destFile
     *            the new file
     * @return {@code true} on success, {@code false} if the source does not exist,
     *         is a directory, or the copy fails
     */
    public static boolean copyFile(final File srcFile, final File destFile) {
        // srcFile must not be null, because its exists() is called outside the try. A missing or
        // directory source gives false without touching destFile.
        FileInputStream in = null;
        FileOutputStream out = null;

        if (!srcFile.exists()) {
            return false;
        }

        if (!srcFile.isDirectory()) {
            try {
                in = new FileInputStream(srcFile);
                // Any existing destFile is truncated and overwritten. If destFile is a directory
                // or cannot be opened, the result is false.
                out = new FileOutputStream(destFile);
                IoUtils.copy(in, out);
            } catch (Exception e) {
                return false;
            } finally {
                // Both streams are closed whether the copy succeeds or not, and even if only one
                // of them was opened.
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }

            return true;
        }

        return false;
    }

    /**
     * <p>
     * Returns the index of the last extension separator character, which is a
     * dot.
     * </p>
     * <p>
     * This method also checks that there is no directory separator after the
     * last dot. To do this it uses {@link #indexOfLastSeparator(String)} which
     * will handle a file in either Unix or Windows format.
     * </p>
     *
     * @param filename
     *            the filename to find the last path separator in, null returns
     *            -1
     * @return the index of the last extension separator character, or -1 if
     *         there is no such character
     */
    public static int indexOfExtension(final String filename) {
        if (filename == null) {
            return -1;
        }
        final int extensionPos = filename.lastIndexOf('.');
        final int lastSeparator = indexOfLastSeparator(filename);
        // A dot before the last separator belongs to a directory name. Example: "dir.d/file" has
        // the dot at 3 and the separator at 5, so the result is -1.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Create a temporary file name from the given parameters
     *
     * @param prefix
     *            Prefix to use for the temporary file
     * @param suffix
     *            Suffix to use for the temporary file
     * @param parentDir
     *            Parent directory to use for the temporary file
     * @return the {@link File} reference to the temporary file
     */
    private static File createTempFileName(String prefix, String suffix,
                                         File parentDir) {
        int result = random.nextInt();
        // Math.abs(Integer.MIN_VALUE) stays negative, so that value is mapped to 0. The number
        // part therefore never contains '-'.
        if (result == Integer.MIN_VALUE) {
            result = 0;
        } else {
            result = Math.abs(result);
        }
        // getName() drops any directory part of the prefix: "x/IMG_" becomes "IMG_", giving for
        // example "IMG_12345.jpg".
        String tmpFileName = new File(prefix).getName() + Integer.toString(result) + suffix;
        return new File(parentDir, tmpFileName);
    }

    /**
     * <p>
     * Cleans a directory without deleting it.
     * </p>
     *
     * @param directory
     *            directory to clean
     * @throws IOException
     *             in case cleaning is unsuccessful
     * @throws IllegalArgumentException
     *             if {@code directory} does not exist or is not a directory
     * @throws NullPointerException
     *             if the directory is {@code null}
     */
    public static void cleanDirectory(final File directory) throws IOException {
        // A null directory throws NullPointerException here.
        if (!directory.exists()) {
            throw new IllegalArgumentException("Directory does not exist");
        }

        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }

        final File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }

        IOException exception = null;
        // Deletion goes on after a failure. Only the last IOException is rethrown, after every
        // entry has been tried.
        for (final File file : files) {
            try {
                forceDelete(file);
            } catch (final IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        }
    }

    /**
     * <p>
     * Returns the index of the last directory separator character.
     * </p>
     *
     * <p>
     * This method will handle a file in either Unix or Windows format. The
     * position of the last forward or backslash is returned.
     * </p>
     *
     * @param filename
     *            the filename to find the last path separator in, null returns
     *            -1
     * @return the index of the last separator character, or -1 if there is no
     *         such character
     */
    private static int indexOfLastSeparator(final String filename) {
        if (filename == null) {
            return -1;
        }
        final int lastUnixPos = filename.lastIndexOf('/');
        final int lastWindowsPos = filename.lastIndexOf('\\');
        // Takes whichever separator comes later, so mixed paths work: "a/b\\c" gives 3.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * Counts the size of a directory recursively (sum of the length of all files).
     *
     * @param directory
     *            directory to inspect, must not be {@code null}
     * @return size of directory in bytes, 0 if the directory cannot be listed, a
     *         negative number when the real total is greater than
     *         {@link Long#MAX_VALUE}.
     * @throws NullPointerException
     *             if the directory is {@code null}
     */
    private static long sizeOfDirectory(final File directory) {
        final File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be listed, and that counts as 0.
        if (files == null) {
            return 0L;
        }
        long size = 0;

        for (final File file : files) {
            size += sizeOfFileOrDirectory(file);
            // A negative total means the sum overflowed. Stopping here keeps it negative instead
            // of letting it wrap back to a positive number.
            if (size < 0) {
                break;
            }
        }

        return size;
    }

    /**
     * Recurses into subdirectories through sizeOfDirectory.
     */
    private static long sizeOfFileOrDirectory(File file) {
        return file.isDirectory() ? sizeOfDirectory(file) : file.length();
    }

    /**
     * <p>
     * Deletes a file. If file is a directory, delete it and all
     * sub-directories.
     * </p>
     * <p>
     * The difference between File.delete() and this method are:
     * </p>
     * <ul>
     * <li>A directory to be deleted does not have to be empty.</li>
     * <li>You get exceptions when a file or directory cannot be deleted.
     * (java.io.File methods returns a boolean)</li>
     * </ul>
     *
     * @param file file or directory to delete
     * @throws NullPointerException
     *             if the file is {@code null}
     * @throws FileNotFoundException
     *             if the file was not found
     * @throws IOException
     *             in case deletion is unsuccessful
     */
    private static void forceDelete(final File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // Existence is read before deleting, so a failed delete can be reported as a missing
            // file rather than a general IOException.
            final boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent){
                    throw new FileNotFoundException("File does not exist");
                }
                throw new IOException("Unable to delete file");
            }
        }
    }

    /**
     * <p>
     * Deletes a directory recursively.
     * </p>
     *
     * @param directory
     *            directory to delete
     * @throws IOException
     *             in case deletion is unsuccessful
     */
    private static void deleteDirectory(final File directory) throws IOException {
        // A directory that is already gone counts as deleted.
        if (!directory.exists()) {
            return;
        }

        // Contents go first, because File.delete fails on a non-empty directory. cleanDirectory
        // and this method recurse into each other. A symbolic link is deleted itself, and the
        // directory it points to is left as it is.
        final File inCanonicalParent = new File(directory.getParentFile().getCanonicalFile(), directory.getName());
        if (inCanonicalParent.getCanonicalFile().equals(inCanonicalParent)) {
            cleanDirectory(directory);
        }

        if (!directory.delete()) {
            final String message =
                    "Unable to delete directory ";
            throw new IOException(message);
        }
    }
}
