/*
 * Moves media directories named in control files from the old external-storage tree into the
 * managed media directory, then rewrites those files to match. upgrade lists the .dat files, and
 * each one passes through getDatBuffer (read whole file), load (parse header and items), update
 * (rename the directory and change the stored path) and save (write back through a temporary
 * file). The header and item objects carry state between these steps, and getShort and toByteArray
 * keep the two-byte big-endian lengths consistent between reading and writing.
 */
package com.obrilor.video.upgrade;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FSUpgradeMediaPath implements FSUpgradeBase {

    private static final String TAG = "FSMediaFileUpdater";

    /**
     * Type byte of a directory-path item; load, update and save each give it a fixed 1021-byte
     * payload slot.
     */
    private static final byte CMD_META_DIR = 0x1a;

    @Override
    public void upgrade() {
        FSDevice.FileSystem.Volume external = FSDevice.FileSystem.getExternalStorage();
        // Without external storage the method returns before the done flag is set, so the upgrade
        // is tried again on a later run.
        if (external == null || external.getPath() == null) {
            return;
        }
        String srcPath = external.getPath() + "/obrilor";
        String dstPath = FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA);
        boolean result = FSPreference.getInstance().getBoolean(
                FSPreference.PrefID.PREF_UPGRADE_MEDIA_PATH);
        // Once this flag is true the whole upgrade is skipped.
        if (result) {
            return;
        }

        ArrayList<String> datPathList = new ArrayList<String>();
        // Control files sit under "<external>/obrilor/obrilor/control", since srcPath already
        // ends in "/obrilor".
        getFspFiles(srcPath + "/obrilor/control", datPathList);
        for (String datPath : datPathList) {

            DatProtoHeader header = new DatProtoHeader();
            ArrayList<DatProtoItem> protoItems = new ArrayList<DatProtoItem>();
            // get dat buffer, read all bytes from dat
            byte[] datBuffer = getDatBuffer(datPath);
            if (null == datBuffer) {
                FSLogcat.i(TAG, "getDatBuffer error." + datPath);
                continue;
            }
            // load
            if (!load(datBuffer, header, protoItems)) {
                FSLogcat.i(TAG, "load error." + datPath);
                continue;
            }
            // update to dstPath
            if (!update(protoItems, srcPath, dstPath)) {
                FSLogcat.i(TAG, "update error." + datPath);
                continue;
            }
            // save to datPath
            if (!save(datPath, header, protoItems)) {
                FSLogcat.i(TAG, "save error." + datPath);
                continue;
            }
            FSLogcat.i(TAG, "upgrade success." + datPath);
        }
        // The flag is set even when some or all files failed, so a file skipped above is not
        // revisited on later runs.
        FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_UPGRADE_MEDIA_PATH, true);
    }

    private byte[] getDatBuffer(String datFilePath) {
        try {
            InputStream readStream = null;
            byte[] buffer = null;

            File file = new File(datFilePath);
            // The long length is narrowed to int; a missing or empty file has length 0 and gives
            // null.
            int fileSize = Long.valueOf(file.length()).intValue();
            if (fileSize <= 0) {
                return null;
            }

            buffer = new byte[fileSize];
            readStream = new FileInputStream(file);

            // 读取文件内容
            int retSize = readStream.read(buffer);
            readStream.close();
            // 如果读取的文件长度与原长度不一致就返回错误
            if (retSize != fileSize) {
                return null;
            }
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean load(byte[] buffer, DatProtoHeader header, ArrayList<DatProtoItem> items) {
        try {
            int parseLen = 0;
            // Seven bytes is the minimum: a 5-byte header kept as-is, then a 2-byte big-endian
            // body length.
            if (buffer.length < 7) {
                return false;
            }
            System.arraycopy(buffer, 0, header.buffer, 0, 5);
            parseLen += 5;
            header.len = getShort(buffer, parseLen);
            parseLen += 2;

            // The body length counts every byte after those 7; e.g. header.len 0x0100 (256)
            // requires a 263-byte file. A length read as negative can never match.
            if (buffer.length != header.len + 7) {
                return false;
            }

            while (parseLen < buffer.length) {
                // Each item begins with a 2-byte big-endian payload length and 1 type byte.
                if (parseLen + 3 > buffer.length) {
                    return false;
                }
                DatProtoItem item = new DatProtoItem();
                item.len = getShort(buffer, parseLen);
                // Lengths at or above 0x8000 read as negative through getShort and are rejected
                // along with zero.
                if (item.len <= 0 || item.len > 2048) {
                    return false;
                }
                parseLen += 2;
                item.type = buffer[parseLen];
                parseLen += 1;
                if (parseLen + item.len > buffer.length) {
                    return false;
                }
                item.buff = new byte[item.len];
                System.arraycopy(buffer, parseLen, item.buff, 0, item.len);
                // directory items occupy a fixed 1021-byte slot
                if (item.type == CMD_META_DIR) {
                    // E.g. a directory item with len 30 consumes 2 + 1 + 1021 = 1024 bytes, and
                    // buff keeps only its first 30.
                    parseLen += 1021;
                } else {
                    parseLen += item.len;
                }
                items.add(item);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Only the first directory item is handled; items after it are never examined. A file with no
     * directory item, whose path is outside srcDir or already under dstDir, or whose dir cannot be
     * renamed, counts as a failure.
     */
    private boolean update(ArrayList<DatProtoItem> items, String srcDir, String dstDir) {
        for (DatProtoItem item : items) {
            if (item.type == CMD_META_DIR) {
                try {
                    String mediaDir = new String(item.buff, "UTF-8");
                    if (!mediaDir.startsWith(srcDir) || mediaDir.startsWith(dstDir)) {
                        return false;
                    }
                    // String.replace swaps every literal occurrence of srcDir; e.g. with srcDir
                    // "/sdcard/obrilor", "/sdcard/obrilor/obrilor/media/a" becomes dstDir +
                    // "/obrilor/media/a".
                    String dstMediaDir = mediaDir.replace(srcDir, dstDir);

                    File srcFile = new File(mediaDir);
                    // renameTo reports failure by returning false rather than throwing.
                    boolean result = srcFile.renameTo(new File(dstMediaDir));
                    if (!result) {
                        FSLogcat.i(TAG, "rename failed." + mediaDir + " -> " + dstMediaDir);
                        return false;
                    } else {
                        FSLogcat.i(TAG, "rename ok." + mediaDir + " -> " + dstMediaDir);
                    }

                    // Only a media dir that was moved is rewritten, so the saved file points
                    // where the media is.
                    item.buff = dstMediaDir.getBytes("UTF-8");
                    // len must match buff, because save copies exactly len bytes into the padded
                    // slot.
                    item.len = (short) item.buff.length;
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * header.len is written unchanged. This stays valid because directory items are always padded
     * back to 1021 bytes, whatever the new path length. A path longer than 1021 bytes makes
     * arraycopy throw, and save returns false. The file is written beside the control file and
     * renamed over it only when complete, so a failed save keeps the old control file.
     */
    private boolean save(String path, DatProtoHeader header, ArrayList<DatProtoItem> items) {
        OutputStream outputStream = null;
        try {
            // A leftover .tmp from an earlier attempt is deleted, so the append-mode stream starts
            // on an empty file.
            File file = new File(path + ".tmp");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file, true);
            outputStream.write(header.buffer);
            // Written through toByteArray, so the bytes match what getShort reads back in load.
            outputStream.write(toByteArray(header.len));
            for (DatProtoItem item : items) {
                outputStream.write(toByteArray(item.len));
                outputStream.write(item.type);
                if (item.type == CMD_META_DIR) {
                    byte[] dirBuffer = new byte[1021];
                    Arrays.fill(dirBuffer, (byte) 0);
                    System.arraycopy(item.buff, 0, dirBuffer, 0, item.len);
                    outputStream.write(dirBuffer);
                } else {
                    outputStream.write(item.buff);
                }
            }
            outputStream.close();
            if (!file.renameTo(new File(path))) {
                return false;
            }
        } catch (Exception e) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
            }
            return false;
        }
        return true;
    }

    /**
     * Appends the absolute path of each non-directory entry accepted by DatFileFilter; when the
     * path is missing or not a directory, listFiles returns null and nothing is added.
     */
    private void getFspFiles(String path, ArrayList<String> files) {
        try {
            File file = new File(path);
            File[] subFiles = file.listFiles(new DatFileFilter());
            if (subFiles == null) {
                return;
            }

            for (File f : subFiles) {
                files.add(f.getAbsolutePath());
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads two bytes at index as a big-endian value; e.g. 0x01, 0x02 gives 258, while 0xFF, 0xFE
     * gives -2 after the cast to short.
     */
    private static short getShort(byte[] b, int index) {
        int ret = 0;
        ret <<= 8;
        ret |= b[index] & 0xFF;
        ret <<= 8;
        ret |= b[index + 1] & 0xFF;
        return (short) ret;
    }

    /**
     * Inverse of getShort, high byte first: 258 becomes {0x01, 0x02}. Masking with 0xff drops the
     * sign bits that promotion to int adds.
     */
    private static byte[] toByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < targets.length; i++) {
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }

    private static class DatFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return false;
            }
            String fileName = file.getName();
            // Case-insensitive match on names that end in "dat" with at least one character before
            // it; no dot is required, so both "a.DAT" and "xdat" match.
            if (fileName.matches("(?i).+dat$")) {
                return true;
            }
            return false;
        }
    }

    /**
     * The 5 leading bytes are written back unchanged; len is the body length that follows them.
     */
    private static class DatProtoHeader {
        byte[] buffer = new byte[5];
        short len;
    }

    private static class DatProtoItem {
        short len; // length of buff
        byte type;
        byte[] buff;
    }
}
