/*
 * Routes session calls to one process-wide SessionRegistry. getInstance returns that registry
 * itself, and the instance methods here forward every call to it, so all callers share the same
 * sessions and commands.
 */
package l;

import j.Command;

import java.net.SocketAddress;

import types.FrameType;

import w.Connection;

/**
 * 功能描述:会话存储池
 *
 */
public final class DefaultSessionStore implements SessionStore
{

    private static final SessionStore DEFAULT = new SessionRegistry();

    public static final SessionStore getInstance()
    {
        return DEFAULT;
    }

    @Override
    public Command getTask(SocketAddress socketAddress, int taskId, FrameType type)
    {
        return DEFAULT.getTask(socketAddress, taskId, type);
    }

    @Override
    public void remove(SocketAddress socketAddress, int taskId)
    {
        DEFAULT.remove(socketAddress, taskId);
    }
    @Override
    public void register(SocketAddress socket, Connection socketSession)
    {
        DEFAULT.register(socket, socketSession);
    }



}
