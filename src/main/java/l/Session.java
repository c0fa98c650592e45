/*
 * Holds the commands of one connection, keyed by task ID. A command is created from its frame type
 * on the first request, so later frames with the same ID reach the same object until it is
 * removed.
 */
package l;

import j.Command;
import j.CommandFactory;

import java.util.concurrent.ConcurrentHashMap;

import types.FrameType;

import w.Connection;

/**
 * 功能描述:某个session的管理
 *
 */
public final class Session
{

    private final ConcurrentHashMap<Integer, Command> taskPool = new ConcurrentHashMap<Integer, Command>();

    public Session(Connection socketSession)
    {

    }

    /**
     * If CommandFactory.create throws, the exception is dropped and null is returned. putIfAbsent
     * makes concurrent callers for one key end up with the same command.
     */
    private Command resolve(int key, FrameType type){
        Command task =  taskPool.get(key);

        if(task == null){
            try {
                task = CommandFactory.create(type);
                synchronized (taskPool){
                    Command prior = taskPool.putIfAbsent(key,task);
                    if (prior != null) task = prior;
                }
            } catch (Exception e) {
            }
        }
        return task;
    }

    //删除命令
    public void remove(int key){
        taskPool.remove(key);
    }

    //获取命令
    public Command get(int key, FrameType type)
    {
        return resolve(key, type);
    }
}
