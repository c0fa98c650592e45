/*
 * Carries the outcome of one transfer: the session endpoint details plus start and end times,
 * error text, result status, response time and data size. toJson flattens the SessionInfo getters
 * and these fields into one JSON object under short keys, and toBytes sends that object's string
 * as the request body.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

import util.ByteUtils;

public final class TransferReport extends RequestBody {

	private static final long serialVersionUID = 1L;
	private SessionInfo sessionInfo;
	private String startTime;
	private String endTime;
	private String errorMessage;
	private int resultStatus;
	private int responseTime;
	private long dataSize;

	public TransferReport(SessionInfo sessionInfo,
			String startTime, String endTime, String errorMessage,
			int resultStatus, int responseTime,long dataSize) {
		this.sessionInfo = sessionInfo;
		this.errorMessage = errorMessage;
		this.responseTime = responseTime;
		this.resultStatus = resultStatus;
		this.startTime = startTime;
		this.endTime = endTime;
		this.dataSize = dataSize;
	}

	/**
	 * Keys put before a JSONException stay in the returned object, so the result can be partial
	 * rather than empty.
	 */
	public JSONObject toJson() {
		JSONObject transferInfo = new JSONObject();
		try {
			transferInfo.put("ip", sessionInfo.getIp());
			transferInfo.put("p", sessionInfo.getPort());
			transferInfo.put("pt", sessionInfo.getProtocolType());
			transferInfo.put("pv", sessionInfo.getProtocolVersion());
			transferInfo.put("nt", sessionInfo.getNetworkType());
			transferInfo.put("pos", sessionInfo.getPosition());
			transferInfo.put("est", startTime);
			transferInfo.put("eet", endTime);
			transferInfo.put("er", errorMessage);
			transferInfo.put("rs", resultStatus);
			transferInfo.put("rt", responseTime);
			transferInfo.put("eds", dataSize);
		} catch (JSONException e) {
		}
		return transferInfo;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getResultStatus() {
		return resultStatus;
	}

	public int getResponseTime() {
		return responseTime;
	}
	
	public long getDataSize() {
		return dataSize;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}
	
	@Override
	public byte[] toBytes() {
		// The JSON is rebuilt from the current fields on every call.
		return ByteUtils.stringToBytes(toJson().toString());
	}
	
	@Override
	public String toString() {
		// Only the error text, the two times and the response time are shown; session details,
		// status and size are left out.
		return "er = " + errorMessage + ",est = " + startTime + ",eet = " + endTime + ",rt" + responseTime;
	}

}
