/*
 * Lookup of commands by socket address, task id and frame type, plus removal and connection
 * registration.
 */
package l;

import j.Command;

import java.net.SocketAddress;

import types.FrameType;

import w.Connection;

/**
 * 会话存储
 */
public interface SessionStore
{
    Command getTask(SocketAddress socketAddress, int taskId, FrameType type);

    void remove(SocketAddress socketAddress, int taskId);

    void register(SocketAddress socket, Connection connection);
}
