/*
 * Prepares one file upload at a time through a shared instance. It counts the fixed-size chunks
 * still to send, reads each chunk from disk, optionally compresses it, and prefixes it with a sign
 * byte and the chunk index. Callers set the UploadRequest and TransferInfo, call prepare, then
 * call createUploadContent and advance for each chunk until isComplete. DatabaseManager keeps an
 * upload record per file path, and in ACTIVE mode packets already counted by TransferInfo are left
 * out of the remaining count.
 */
package transfer;

import android.content.Context;

import db.DatabaseManager;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import compress.Compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import message.UploadRequest;
import o.TransferInfo;

import s.TransferSign;

public final class UploadManager
{

    static private volatile UploadManager instance = null;
    /** 创建一个锁对象 */
    static private Object lock = new Object();

    // 上传时使用
    private int remaining;
    /**
     * Each readBytes call opens and closes it; no handle stays open between chunks.
     */
    private RandomAccessFile file;

    private UploadRequest fileSpec;

    private TransferInfo transferInfo;

    /**
     * An empty path is treated like a missing one and yields null.
     */
    private String getFilePath()
    {
        String filePath = null;
        if (this.fileSpec != null)
        {
            filePath = this.fileSpec.getFilePath();
            if (filePath == null || filePath.equals(""))
            {
                filePath = null;
            }
        }
        return filePath;
    }

    private int getMode()
    {
        if (transferInfo != null)
        {
            return this.transferInfo.getIndexMode();
        }
        return 0;
    }

    /**
     * Rounds the file size up to whole chunks, at least one: 20000 bytes at 8192 per chunk gives
     * 3.
     */
    private int countChunks()
    {
        int numChunks = 1;

        long size = getFileSize();
        int bufferSize = getBufferSize();

        if (size > bufferSize)
        {
            numChunks = (int) (size / bufferSize);
            if ((int) (size % bufferSize) != 0)
            {
                numChunks++;
            }
        }

        return numChunks;
    }

    public void setFileSpec(UploadRequest fileSpec)
    {
        this.fileSpec = fileSpec;
    }

    //重置上传状态
    public void resetUpload(String userName)
    {
        // With remaining at 0, isComplete reports true until prepare runs again.
        remaining = 0;
        DatabaseManager.getInstance(context).resetUploadRecord(getFilePath(),userName);
    }

    /**
     * The long cast keeps index times buffer size from overflowing int on large files. With 20000
     * bytes, 8192-byte chunks and index 1 of 3 the result is 40; the last index gives 100.
     */
    public int getProgress(int index)
    {
        double progress = 0;
        long count;
        int total = countChunks();
        if ((index + 1) == total)
        {
            progress = 1.0f;
        } else
        {
            count = (long) index * getBufferSize();
            progress = (double) count / (double) getFileSize();
        }

        return (int) (progress * 100);
    }

    public int getPacketCount()
    {
        if (transferInfo != null)
        {
            return this.transferInfo.getPacketCount();
        }
        return 0;
    }

    private int getBufferSize()
    {
        if (transferInfo != null)
        {
            return transferInfo.getBufferSize();
        }
        return 1024 * 8;
    }

    private long getFileSize()
    {
        if (this.fileSpec != null)
        {
            return this.fileSpec.getFileSize();
        }
        return 0;
    }

    private Context context;

    public static UploadManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new UploadManager();
                }
                instance.context = context;
            }
        }
        return instance;
    }

    public void setTransferInfo(TransferInfo transferInfo)
    {
        this.transferInfo = transferInfo;
    }

    public TransferInfo getTransferInfo()
    {
        return transferInfo;
    }

    /**
     * transferInfo must be set before this call, since its sign is read directly.
     */
    public void prepare()
    {
        int count = 0;
        count = countChunks();
        String filePath = getFilePath();
        boolean hasUploaded = DatabaseManager.getInstance(context).hasUploadRecord(filePath);
        if (!hasUploaded)
        {
            //如果是第一次上传，保存当前上传信息到缓存中
            DatabaseManager.getInstance(context).saveUploadRecord(fileSpec, getBufferSize());
        }

        // SINGLE keeps the full count, so every chunk is sent again; ACTIVE subtracts the packet
        // count from transferInfo. Example: 3 chunks with 1 packet counted leaves 2.
        int uploadMode = transferInfo.getSign();
        if (uploadMode == TransferSign.SINGLE)// 简单文件
        { // 重新上传（不支持断点上传）

        } else if (uploadMode == TransferSign.ACTIVE)
        { // 断点上传

            int packetCount = getPacketCount();
            count -= packetCount;

        }
        remaining = count;
    }

    public boolean isComplete()
    {
        return (remaining == 0);
    }

    /**
     * Counts one chunk as sent; isComplete turns true when the count is exactly 0.
     */
    public boolean advance(int updateIndex)
    {
        remaining--;
        return true;
    }

    /**
      * @Title: createUploadContent
      * @Description: 创建上传内容
      */
    public byte[] createUploadContent(int currentIndex)
    {
        byte[] content = null;
        try
        {
            int bufferSize = getBufferSize();
            // Chunk n starts at n times the buffer size, so with 8192-byte chunks chunk 2 starts
            // at 16384; the last chunk is shorter when readBytes clips it at the end of the file.
            byte[] buffer = readBytes((long) currentIndex * bufferSize, bufferSize);
            ByteArrayInputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            // Compression runs only when compressMode is 1 and replaces the chunk with the
            // compressed bytes, so the packet length follows the compressed size.
            if(transferInfo.getCompressMode() == 1){
                //压缩
                inputStream = new ByteArrayInputStream(buffer);
                outputStream = new ByteArrayOutputStream();
                //进行压缩
                Compressor.compress(inputStream, outputStream);
                //从流中获取到byte数组
                buffer = outputStream.toByteArray();
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
            byte sign = (byte) ((transferInfo != null) ? transferInfo.getSign()
                    : 0);
            int len = buffer.length;
            byte[] src = null;
            // Index mode 0 encodes the index with shortToBytes and mode 1 with intToBytes; any
            // other mode leaves src null, and the resulting exception makes the method return
            // null.
            if (getMode() == 0)
            {
                src = ByteUtils.shortToBytes(currentIndex);
            } else if (getMode() == 1)
            {
                src = ByteUtils.intToBytes(currentIndex);
            }
            int srcLength = src.length;
            // Layout: one sign byte, then the encoded index, then the chunk bytes.
            content = new byte[(1 + len + srcLength)];
            content[0] = sign;
            // 写入位置
            for (int j = 0; j < srcLength; j++)
            {
                // 第一位只有一个字节，所以包头不长
                content[j + 1] = src[j];
            }
            // 写入内容
            for (int i = 0; i < len; i++)
            {
                content[i + 1 + srcLength] = buffer[i];
            }
        } catch (Exception e)
        {
            BmobLog.i("createUploadContent  error:" + e.getMessage());
            content = null;
        }
        return content;
    }

    /**
     * Returns up to length bytes starting at offset, or null if the file cannot be opened or read.
     */
    private byte[] readBytes(long offset, int length)
    {
        byte[] bytes = null;
        try
        {
            // 创建文件句柄
            file = new RandomAccessFile(new File(getFilePath()), "r");
            if (file != null)
            {
                int readed = 0;
                long size = file.length();
                // Clips the read at the end of the file: size 20000, offset 16384 and length 8192
                // give 3616 bytes. An offset past the end gives a negative length, the allocation
                // throws, and null is returned.
                if ((offset + length) > size)
                {
                    length = (int) (size - offset);
                }
                bytes = new byte[length];
                synchronized (bytes)
                {
                    //防止读取不完全
                    file.seek(offset);
                    // read may return fewer bytes than asked, so the loop repeats until the array
                    // is full or read returns 0 or less.
                    while (true)
                    {
                        int result = file.read(bytes, readed, length - readed);
                        if (result <= 0)
                        {
                            break;
                        }
                        readed += result;
                        if (length <= readed)
                        {
                            break;
                        }
                    }
                }
                // After a short read the array is cut down to the bytes actually read.
                if (readed != bytes.length)
                {
                    if ((0) <= readed) // 当起始索引小于等于结束索引时
                    {
                        byte temp[] = new byte[readed];
                        System.arraycopy(bytes, 0, temp, 0,
                                Math.min(bytes.length, readed));
                        bytes = temp;
                    }
                    if ((0) > readed) // 当起始索引大于结束索引时
                    {
                        throw new IllegalArgumentException((0) + " > "
                                + readed);
                    }
                }
            }
        } catch (Exception e)
        {
            bytes = null;
        } finally
        {
            if (file != null)
            {
                try
                {
                    file.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
      * @title getFileName
      * @description: 获取文件名
      */
    public String getFileName()
    {
        String fileName = null;
        if (this.fileSpec != null)
        {
            fileName = this.fileSpec.getFileName();
            // An empty name is returned as null, matching getFilePath.
            if (fileName == null || fileName.equals(""))
            {
                fileName = null;
            }
        }
        return fileName;
    }
}
