/*
 * Task that asks for a thumbnail of a file at a given size, sending the file name and size as
 * business type 1 in a GetBusiData frame.
 */
package q;

import com.bmob.btp.callback.ThumbnailListener;

import java.nio.ByteBuffer;

import message.ThumbnailRequest;
import types.FrameType;

public final class ThumbnailTask extends BaseTask {

	private String fileName;
	private int thumbnailSize;

	public ThumbnailTask(int seq, String fileName, int thumbnailSize,
			ThumbnailListener listener) {
		super(seq, FrameType.GetBusiData, listener);
		this.fileName = fileName;
		this.thumbnailSize = thumbnailSize;
	}

	@Override
	public ByteBuffer buildRequest() {
		// The request is rebuilt from the stored fields on every call.
		ThumbnailRequest reqThumb = new ThumbnailRequest(
				fileName, thumbnailSize);
		return buildBusiRequest(this.getId(), 1, reqThumb);
	}

}
