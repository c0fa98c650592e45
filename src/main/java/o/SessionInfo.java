/*
 * Network details for one probe, set once in the constructor. CommonUtils.getSessionInfo builds
 * one with port 0 and "ICMP". DatabaseManager.getReports rebuilds one from the report keys "ip",
 * "p", "pt", "pv", "nt" and "pos".
 */
package o;

/**
 * 探测的网络信息
 */
public final class SessionInfo {

	private String ip;
	private int port;
	private String protocolType;
	private String protocolVersion;
	private int networkType;
	private String position;

	public SessionInfo(String ip, int port, String protocolType, String protocolVersion, int networkType,
			String position) {
		this.ip = ip;
		this.port = port;
		this.protocolType = protocolType;
		this.protocolVersion = protocolVersion;
		this.networkType = networkType;
		this.position = position;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public int getNetworkType() {
		return networkType;
	}

	public String getPosition() {
		return position;
	}
}
