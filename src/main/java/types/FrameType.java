/*
 * Lists the frame kinds with their numeric wire codes and converts a received code back into its
 * kind.
 */
package types;

/**
 * 消息Code
 * 
 */
public enum FrameType {
	BTP_NULL(0),	//留空
	/**握手第一步*/
	ShakeHands_One(11),	
	/**握手第二步*/
	ShakeHands_Two(12),	
	/**就绪*/
	Ready_Access(13),	
	/**上报*/
	Report(14),	
	/**外网地址*/
	Extra_Address_Tracker(15),
	/**上传*/
	UpLoad(16),
	/**下载*/
	Download(17),
	/**获取服务器配置业务*/
	GetBusiData(18);
	private int value;//整型值
	private FrameType(int k){//枚举构造函数
		value = k;
	}
	public final int getValue(){
		return value;
	}
	
	/**
	 * Compares against each known code in turn; anything unmatched, including 0, becomes BTP_NULL,
	 * so 17 gives Download and 99 gives BTP_NULL.
	 */
	public static final FrameType fromValue(int type) {
		FrameType mode;
		if (type == ShakeHands_One.getValue()) {
			mode = ShakeHands_One;
		} else if (type == ShakeHands_Two.getValue()) {
			mode = ShakeHands_Two;
		} else if (type == Ready_Access.getValue()) {
			mode = Ready_Access;
		} else if (type == Report.getValue()) {
			mode = Report;
		} else if (type == Extra_Address_Tracker.getValue()) {
			mode = Extra_Address_Tracker;
		} else if (type == UpLoad.getValue()) {
			mode = UpLoad;
		} else if (type == Download.getValue()) {
			mode = Download;
		}else if (type == GetBusiData.getValue()) {
			mode = GetBusiData;
		}else {
			mode = BTP_NULL;
		}
		return mode;
	}
}
