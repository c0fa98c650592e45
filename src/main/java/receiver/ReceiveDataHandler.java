/*
 * Splits an incoming byte stream into length-prefixed frames and hands each one to a command. A
 * frame is a 2-byte length prefix decoded by ByteUtils.toShort, then a 2-byte action ID, a 1-byte
 * command type and the data; the length counts the bytes after the prefix. onData walks each
 * chunk, and parseFrame either completes a frame from carried-over and new bytes or stores the
 * partial frame in receiveBuffer for the next chunk. Each completed frame goes to the command that
 * the session store keeps for its address and ID, and is dropped once finished.
 */
package receiver;

import android.content.Context;

import com.bmob.utils.BmobLog;

import j.Command;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

import listener.DataListener;

import frame.ResponsePacket;

import types.FrameType;

import l.DefaultSessionStore;
import l.SessionStore;

import socket.ByteSource;
import w.Connection;

import q.BaseTask;
import q.TaskManager;

import util.ByteUtils;

/**
 * 功能描述:接收数据处理类
 *
 */
public final class ReceiveDataHandler implements DataListener
{

    private Context  context;

    private Connection mSocket;

    private TaskManager taskManager;

    public ReceiveDataHandler(Context mContext, Connection mSocketSession)
    {
        this.mSocket = mSocketSession;
        this.context = mContext;
        taskManager = TaskManager.getInstance(context);
    }

    /**
     * @Description: 数据帧处理器
     * @param socketAddress
     * @param lastDataLength
     * @param currentUnhandledReceivedBufferLength
     * @param length
     * @param currentOffset
     * @param totalPriorityData
     * @return 剩余未处理的数据长度
     */
    private int parseFrame(final SocketAddress socketAddress, int lastDataLength, final int currentUnhandledReceivedBufferLength, int length, int currentOffset, final byte[] totalPriorityData)
    {
        // A frame is complete when the buffered bytes plus the unread bytes of this chunk cover
        // its length plus the 2-byte prefix. Example: nothing buffered, 10 unread bytes and a
        // prefix value of 5 need 7 bytes, so the frame completes and 3 bytes remain.
        if ((currentUnhandledReceivedBufferLength + lastDataLength) >= (length + 2))
        {
            final byte[] tempContent = new byte[length];
            // Buffered bytes include the prefix, so only those from index 2 on are payload; the
            // rest of the frame is copied from the chunk starting at currentOffset.
            if (currentUnhandledReceivedBufferLength > 2)
            {
                final byte[] receiveContent = receiveBuffer.getContent();
                for (int j = 0; j < (currentUnhandledReceivedBufferLength - 2); j++)
                {
                    tempContent[j] = receiveContent[j + 2];// 第一个包，把头两个字节去掉，后面的把全部copy
                }
                for (int j = 0; j < (length - currentUnhandledReceivedBufferLength + 2); j++)
                {
                    tempContent[j + currentUnhandledReceivedBufferLength - 2] = totalPriorityData[j + currentOffset];// 进来的第一个包应该把头两个字节去掉
                }
            } else
            {
                // With 0, 1 or 2 bytes buffered, all of them are prefix bytes, so the payload
                // starts 2 minus that count past currentOffset; with 1 byte buffered, the chunk's
                // first byte is skipped as the prefix's second half.
                for (int j = 0; j < length; j++)
                {
                    tempContent[j] = totalPriorityData[j + currentOffset + 2 - currentUnhandledReceivedBufferLength];
                }
            }
            try
            {
                // The first two payload bytes form the action ID and the third is the command
                // type; everything after them becomes the packet data.
                final byte[] bb = new byte[] { tempContent[0], tempContent[1] };
                final short actionID = ByteUtils.toShort(bb);
                BmobLog.i("接收到的ID："+actionID);

                byte cmdType = tempContent[2];
                BmobLog.i("接收到的commandType："+cmdType);
                // A length below 3 leaves no room for the ID and type and throws here; the frame is skipped.
                final byte[] data = new byte[tempContent.length - 2 - 1];
                for (int j = 0; j < tempContent.length - 2 - 1; j++)
                {
                    data[j] = tempContent[j + 3];
                }
                final ResponsePacket response = new ResponsePacket(actionID, FrameType.fromValue(cmdType), data);
                // The store returns the command already held for this address and ID, or creates
                // one for the frame type, so frames of a multi-frame exchange reach the same
                // command.
                final Command task = sessionStore.getTask(socketAddress, actionID, FrameType.fromValue(cmdType));
                // When TaskManager holds no task for this ID and type, a new BaseTask is built so
                // the command still receives the response.
                BaseTask taskBuilder = taskManager.findTask(actionID,FrameType.fromValue(cmdType));
                if(taskBuilder == null){
                    taskBuilder = new BaseTask(actionID,FrameType.fromValue(cmdType),null);
                }
                taskBuilder.setResult(response);
                task.execute(context,mSocket,taskBuilder);

                // A finished command is removed from the session under its getCommandId and
                // cleared, so a later frame for that key gets a newly created command.
                if (task.isFinished())
                {
                    BmobLog.i("========================从处理队列中清除该命令===============================");
                    sessionStore.remove(socketAddress, task.getCommandId());
                    task.clear();
                }
            } catch (final Exception e)
            {
                // A frame that cannot be parsed or executed is skipped, and the next frame is read.
                BmobLog.i("BTPReceiveDataHandler 异常："+e.getMessage());
            }
            // The buffer is cleared whether or not dispatch threw, so the next frame starts with
            // no carried bytes and a frame length of 0.
            receiveBuffer.clear();//接收缓冲区清空
            // Unread bytes left in the chunk after this frame. Example: 3 buffered, 5 unread and
            // length 6 give 3 + 5 - 6 - 2 = 0.
            lastDataLength = currentUnhandledReceivedBufferLength + lastDataLength - length - 2;// 将除去第二个包处理后剩余的包再次处理
        } else
        {
            // Incomplete frame: the buffered bytes and all unread bytes of the chunk are joined,
            // prefix included, and kept for the next chunk; returning 0 ends the onData loop.
            final byte[] tempContent = new byte[currentUnhandledReceivedBufferLength + lastDataLength];
            if (currentUnhandledReceivedBufferLength > 0)// 第一个包进来的时候全部装进来。
            {
                final byte[] receiveContent = receiveBuffer.getContent();
                for (int j = 0; j < currentUnhandledReceivedBufferLength; j++)
                {
                    tempContent[j] = receiveContent[j];
                }
            }
            for (int j = 0; j < lastDataLength; j++)
            {
                tempContent[j + currentUnhandledReceivedBufferLength] = totalPriorityData[j + currentOffset];// 第一个的时候从头两个字节开始放(此时已经去掉一个数据大小了)
            }
            receiveBuffer.setContent(tempContent);
            receiveBuffer.setLength(tempContent.length);
            return 0;
        }
        return lastDataLength;
    }

    /**
     * Scratch space for the 2-byte length prefix, reused for each frame.
     */
    private final byte[] byteData     = new byte[2];

    /**
     * Carries a partial frame between onData calls. It is non-empty only on the first pass of the
     * loop, since a completed frame clears it and a stored remainder ends the loop.
     */
    private final ReceiveBuffer receiveBuffer = new ReceiveBuffer();

    private final SessionStore sessionStore = DefaultSessionStore.getInstance();

    /**
     * @Description: 随时接受数据
     */
    @Override
    public void onData(ByteSource frame)
    {
        try
        {
            InetSocketAddress socketAddress = mSocket.getRemoteAddress();
            // 注册到回话池中
            sessionStore.register(socketAddress, mSocket);
            byte[] priorityData = frame.getBytes();
            // lastDataLength is the count of unread bytes in this chunk; parseFrame returns the
            // new count, and currentOffset is derived as total minus it.
            int lastDataLength = priorityData.length;// 当前总的数据总的长度
            int currentOffset = 0;// 每次循环的时候角标处在的位置，首次默认为0
            final int total = priorityData.length;// 当前包传过来的总数据长度
            while (lastDataLength > 0)
            {
                final int currentUnhandledReceivedBufferLength = receiveBuffer.getLength();// 每次从缓存中获取未处理字节数据的长度
                if (currentUnhandledReceivedBufferLength > 0)// 如果有未处理的字节数据
                {
                    // Only one prefix byte was carried over, so the second comes from the first
                    // byte of this chunk; currentOffset is still 0 on this pass.
                    if (currentUnhandledReceivedBufferLength == 1)// 如果只有一个字节的数据
                    {
                        byteData[0] = receiveBuffer.getContent()[0];
                        byteData[1] = priorityData[0];
                        final int continueReceiveLength = ByteUtils.toShort(byteData);// 总的数据长度
                        receiveBuffer.setFrameLength(continueReceiveLength);// 第一次进来的包的长度
                        lastDataLength = parseFrame(socketAddress, lastDataLength, currentUnhandledReceivedBufferLength, continueReceiveLength, currentOffset, priorityData);
                        currentOffset = total - lastDataLength;// 更新currentOffset
                    } else // 对于两个字节及以上的
                    {
                        int length = receiveBuffer.getFrameLength();
                        // A frame length of 0 means it has not yet been decoded from the
                        // buffered prefix.
                        if (length <= 0)// 如果未处理字节数据长度为0,需要获取长度
                        {
                            // A stored remainder of 2 or more bytes keeps its prefix at content[0]
                            // and content[1], so the length is decoded from there once and saved
                            // for later chunks.
                            byteData[0] = receiveBuffer.getContent()[0];
                            byteData[1] = receiveBuffer.getContent()[1];
                            length = ByteUtils.toShort(byteData);
                            receiveBuffer.setFrameLength(length);// 第一次进来的包的长度
                        }
                        lastDataLength = parseFrame(socketAddress, lastDataLength, currentUnhandledReceivedBufferLength, length, currentOffset, priorityData);
                        currentOffset = total - lastDataLength;// 更新currentOffset
                    }
                } else// 如果当前缓存中无未处理的数据
                {
                    if (lastDataLength < 2)// 进来包的长度不够两个字节，则把剩余数据缓存进接收缓存中
                    {
                        // The single byte is kept so the next chunk can complete the prefix.
                        receiveBuffer.setLength(lastDataLength);
                        receiveBuffer.setContent(Arrays.copyOfRange(priorityData, currentOffset, total));
                        return;
                    }
                    byteData[0] = priorityData[currentOffset];// 从当前角标读取数据长度
                    byteData[1] = priorityData[currentOffset + 1];
                    final int continueReceiveLength = ByteUtils.toShort(byteData);// 获取当前包对应数据总长度
                    // With nothing buffered, the frame starts at currentOffset with its own
                    // prefix, so 0 is passed as the buffered count.
                    lastDataLength = parseFrame(socketAddress, lastDataLength, 0, continueReceiveLength, currentOffset, priorityData);
                    currentOffset = total - lastDataLength;// 更新currentOffset
                }
            }
        } catch (final Exception e)
        {
            // An exception here abandons the rest of the chunk, and receiveBuffer keeps whatever
            // it held at that point for the next call.
            BmobLog.i("BTPReceiveDataHandler 异常："+e.getMessage());
        }
    }
}
