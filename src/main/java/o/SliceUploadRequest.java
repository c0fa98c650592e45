/*
 * Probe result report body: task id, file name, ip, port, count and a JSON array of reports under
 * "rs". The list is read when toBytes runs, so changes made to it before then are included.
 */
package o;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ByteUtils;

/**
 * 探测结果上报 (业务2)
 */
public final class SliceUploadRequest extends RequestBody {

	private static final long serialVersionUID = 1L;
	private String taskId;
	private String fileName;
	private String ip;
	private String port;
	private int count;
	private List<TransferReport> reports;

	public SliceUploadRequest(String taskId, String fileName, String ip, String port, int count,
			List<TransferReport> reports) {
		this.taskId = taskId;
		this.fileName = fileName;
		this.ip = ip;
		this.port = port;
		this.count = count;
		this.reports = reports;
	}

	@Override
	public byte[] toBytes() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("tid", taskId);
			obj.put("fn", fileName);
			obj.put("ip", ip);
			obj.put("p", port);
			obj.put("c", count);
			JSONArray array = new JSONArray();
			// A null reports list throws NullPointerException, which the JSONException catch does
			// not handle.
			for (TransferReport report : reports) {
				array.put(report.toJson());
			}
			obj.put("rs", array);
		} catch (JSONException e) {
		}
		return ByteUtils.stringToBytes(obj.toString());
	}
}
