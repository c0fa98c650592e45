package j;

import android.content.Context;

import q.BaseTask;
import w.Connection;

/**
 * 操作命令
 */
public interface Command {
	/**
	 * 命令执行
	 */
	public void execute(Context context, Connection conn, BaseTask message);

	/**
	 * 获取命令ID
	 */
	public int getCommandId();

	/**
	 * 清理环境
	 */
	public void clear();

	/**
	 * 命令是否已执行完成
	 */
	public boolean isFinished();
}
