/*
 * Maps each remote address to its Session and forwards command lookups and removals to it. An
 * address must be registered before getTask or remove is called for it, since both dereference the
 * looked-up session directly.
 */
package l;

import j.Command;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import types.FrameType;

import w.Connection;

/**
 * 功能描述:会话管理
 *
 */
public final class SessionRegistry implements SessionStore
{

    private final Map<SocketAddress, Session> sessionPool = new ConcurrentHashMap<SocketAddress, Session>();

    @Override
    public Command getTask(SocketAddress socketAddress, int taskId, FrameType type)
    {
        return sessionPool.get(socketAddress).get(taskId, type);
    }

    @Override
    public void remove(SocketAddress socketAddress, int taskId)
    {
        sessionPool.get(socketAddress).remove(taskId);

    }

    @Override
    public void register(SocketAddress socket, Connection socketSession)
    {
        // Registering an address again keeps its first session, and putIfAbsent also keeps the
        // first one if two callers pass the check together.
        if (!sessionPool.containsKey(socket))
        {
            final Session session = new Session(socketSession);
            sessionPool.putIfAbsent(socket, session);
        }
    }


}
