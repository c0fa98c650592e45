package j;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作命令创建工厂
 */
public final class CommandFactory {
	private static final Map<s.CommandType, Class<? extends Command>> commandTypes = new HashMap<s.CommandType, Class<? extends Command>>(
			10);

	/**
	 * 创建命令
	 */
	public static final Command create(s.CommandType type)
			throws InstantiationException, IllegalAccessException {
		return commandTypes.get(type).newInstance();
	}

	public static final void register(s.CommandType type,
			Class<? extends Command> command) {
		commandTypes.put(type, command);
	}
}
