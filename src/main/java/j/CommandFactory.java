/*
 * Keeps a registry from frame type to Command class and builds a fresh command per frame by
 * reflection, so each type must be registered before create is called for it.
 */
package j;

import java.util.HashMap;
import java.util.Map;

import types.FrameType;

/**
 * 操作命令创建工厂
 */
public final class CommandFactory {
	private static final Map<FrameType, Class<? extends Command>> commandTypes = new HashMap<FrameType, Class<? extends Command>>(
			10);

	/**
	 * 创建命令
	 */
	public static final Command create(FrameType type)
			throws InstantiationException, IllegalAccessException {
		// An unregistered type gives null here, and newInstance then throws a
		// NullPointerException; the class needs an accessible no-argument constructor.
		return commandTypes.get(type).newInstance();
	}

	public static final void register(FrameType type,
			Class<? extends Command> command) {
		commandTypes.put(type, command);
	}
}
