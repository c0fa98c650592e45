package util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 执行命令(如ping)并解析结果
 */
public final class ShellUtils {

	private static final Pattern REPLY = Pattern.compile("(\\d+) bytes from .*time=([\\d.]+)");

	/**
	 * @return msg: 输出的回复行或错误信息, status: 退出码, datasize: 回复字节数, responsetime: 响应毫秒
	 */
	public static Map<String, String> execute(String[] commands) {
		Map<String, String> result = new HashMap<String, String>();
		String msg = "";
		// Stays -1 when no command ends, including for an empty array.
		int status = -1;
		long datasize = 0;
		int responsetime = 0;
		try {
			for (String command : commands) {
				// Runs through sh -c with stderr merged in, so error text is read together with
				// the replies.
				Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				String last = "";
				while ((line = reader.readLine()) != null) {
					Matcher matcher = REPLY.matcher(line);
					// The last matching reply line wins. "64 bytes from ... time=12.6 ms" gives
					// datasize 64 and responsetime 13.
					if (matcher.find()) {
						msg = line;
						datasize = Long.parseLong(matcher.group(1));
						responsetime = Math.round(Float.parseFloat(matcher.group(2)));
					} else if (line.trim().length() > 0) {
						last = line;
					}
				}
				status = process.waitFor();
				// Status reflects only the last command. On a nonzero exit, msg is the last
				// non-blank line that was not a reply.
				if (status != 0) {
					msg = last;
				}
			}
		} catch (Exception e) {
			// An exception skips the remaining commands. A null message becomes the text "null".
			msg = String.valueOf(e.getMessage());
		}
		result.put("msg", msg);
		result.put("status", String.valueOf(status));
		result.put("datasize", String.valueOf(datasize));
		result.put("responsetime", String.valueOf(responsetime));
		return result;
	}
}
