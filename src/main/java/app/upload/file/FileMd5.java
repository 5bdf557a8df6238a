/*
 * Computes a file's MD5 digest by streaming it in 4096-byte blocks and renders byte arrays as hex
 * through HexUtil. md5File opens a buffered stream, and updateDigest feeds every block read from
 * it to the digest. md5File returns the 16 digest bytes. If opening or reading throws, it logs and
 * returns null instead. The stream is closed in the finally block on every path.
 */
package app.upload.file;

import android.util.Log;

import com.quavatro.ingkee.base.utils.io.IoUtils;

import file.md5.HexUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5 {

    /** 文件分块大小  */
    private static final int DEFAULT_MD5_BUFF_SIZE = 4096;

    /**
     * byte 数组转换为十六进制
     */
    public static String toHex(byte[] bytes) {
        // A null array gives null rather than an exception.
        if (bytes == null) {
            return null;
        }
        return HexUtil.bytesToHex(bytes);
    }


    /**
     * 获取文件md5
     *
     * @return null 则获取md5失败
     */
    public static byte[] md5File(File file) {
        InputStream in = null;
        byte[] buff;
        try {
            buff = new byte[DEFAULT_MD5_BUFF_SIZE];
            in = new BufferedInputStream(new FileInputStream(file), DEFAULT_MD5_BUFF_SIZE);
            MessageDigest digest = MessageDigest.getInstance("md5");
            // buff first serves as the read buffer and is then reassigned to the finished digest
            // bytes.
            buff = updateDigest(buff, digest, in).digest();
        } catch (Exception e) {
            Log.e("IKLog","获取大文件的md5出错");
            // The cleared result tells the caller the digest failed.
            buff = null;
        } finally {
            IoUtils.close(in);
        }
        return buff;
    }

    /**
     * 更新md5
     */
    private static MessageDigest updateDigest(byte[] buffer, MessageDigest digest, InputStream in)
            throws IOException {
        int n = 0;
        // Reads loop until read returns -1, so short reads of fewer than 4096 bytes still add
        // exactly the bytes received.
        while ((n = in.read(buffer, 0, DEFAULT_MD5_BUFF_SIZE)) > -1) {
            digest.update(buffer, 0, n);
        }
        return digest;
    }
}
