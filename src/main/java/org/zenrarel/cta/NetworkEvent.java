package org.zenrarel.cta;

/**
 * @Description: 网络事件
 */
public class NetworkEvent {
	/**事件类型*/
	String eventtype = null;
	/** 构造专用 */
	public NetworkEvent(String type) {
		eventtype = type;
	}
}
