package s;

/**
 * 状态码: 服务器状态为两字节数值加30000，SDK错误为9000段
 */
public enum StatusCode {
	/**
	 * A server status s becomes 30000 + s, so 5 gives 30005 and 1 gives 30001.
	 */
	Success(30000, "success"),
	SDK_ERROR_CONNECT_SOCKET_FAIL(9001, "socket connection is not available"),
	SDK_ERROR_PARSE_EXCEPTION(9002, "failed to parse the server's answer"),
	SDK_ERROR_CONNECT_JOB_SERVER_FAIL(9003, "failed to connect to the job server"),
	SDK_ERROR_UPLOADING_EXCEPTION(9004, "upload failed"),
	SDK_ERROR_REPORT_FAIL(9005, "report failed"),
	SDK_ERROR_THUMBNAIL_CREATE_FAIL(9006, "failed to create the thumbnail"),
	SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL(9007, "failed to submit the thumbnail task"),
	SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL(9008, "failed to convert the video play address"),
	SDK_ERROR_VIDEO_SLICE_FAIL(9009, "video slice task failed"),
	/** 未知的状态码 */
	UNKNOWN(-1, "unknown error");

	private final int value;
	private final String message;

	private StatusCode(int value, String message) {
		this.value = value;
		this.message = message;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Linear search. Any unlisted code, including server codes other than 30000, yields UNKNOWN,
	 * never null.
	 */
	public static StatusCode fromCode(int code) {
		for (StatusCode statusCode : values()) {
			if (statusCode.value == code) {
				return statusCode;
			}
		}
		return UNKNOWN;
	}

	public static String describe(StatusCode code) {
		return code.message;
	}

	/**
	 * 切片任务失败状态对应的错误码
	 */
	public static int toErrorCode(byte status) {
		// Every status maps to 9009; only the message carries the status.
		return SDK_ERROR_VIDEO_SLICE_FAIL.value;
	}

	public static String toErrorMessage(byte status) {
		// For status 3 this gives "video slice task failed, status 3".
		return SDK_ERROR_VIDEO_SLICE_FAIL.message + ", status " + status;
	}
}
