/*
 * Task that reports the results of video slice transfers. buildRequest takes the task id, file
 * name and endpoint from the address info, adds the list of transfer reports and its size, and
 * sends this slice upload request as business type 2.
 */
package q;

import com.bmob.btp.callback.CommonListener;

import java.nio.ByteBuffer;
import java.util.List;

import o.AddressInfo;
import o.SliceUploadRequest;
import o.TransferReport;
import types.FrameType;

/**
 * 上传分段结果
 *
 */
public final class SliceReportTask extends BaseTask {

	private AddressInfo sliceInfo;
	private List<TransferReport> sliceList;

	public SliceReportTask(int seq, AddressInfo sliceInfo,
			List<TransferReport> sliceList, CommonListener listener) {
		super(seq, FrameType.GetBusiData, listener);
		this.sliceInfo = sliceInfo;
		this.sliceList = sliceList;
	}

	@Override
	public ByteBuffer buildRequest() {
		// The list is read only when this runs, so changes made to it before sending are included.
		SliceUploadRequest videoReport = new SliceUploadRequest(
				sliceInfo.getTaskId(), sliceInfo.getFileName(), sliceInfo.getIp(),
				sliceInfo.getPort(), sliceList.size(), sliceList);
		return buildBusiRequest(this.getId(), 2, videoReport);
	}

}
