/*
 * Task that sends a query request as business type 6 in a GetBusiData frame, using the prefixing
 * done by BaseTask.
 */
package q;

import com.bmob.btp.callback.CommonListener;

import java.nio.ByteBuffer;

import types.FrameType;

public final class QueryTask extends BaseTask {

	private o.QueryRequest request;

	public QueryTask(int seq, o.QueryRequest request, CommonListener listener) {
		super(seq, FrameType.GetBusiData, listener);
		this.request = request;
	}

	@Override
	public ByteBuffer buildRequest() {
		return buildBusiRequest(this.getId(), 6, request);
	}

}
