/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk): a message to share, wrapping a media
 * object (e.g. a WXWebpageObject). */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** The content carried by a WXMediaMessage. */
	public interface IMediaObject {
	}
}
