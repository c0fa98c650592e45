/*
 * Interprets a generic server reply: a two-byte status, a two-byte command id, and a JSON body. It
 * dispatches on the id to persist values in Preferences and notify the task's listener. Ids 0 to 6
 * cover developer configuration, thumbnails, reports, external IP lookup, slicing task submission,
 * video play address conversion and play statistics. Ids 0, 2 and 3 call their listener directly
 * on the calling thread, while the other ids post through the main looper. Error statuses and
 * parse failures go to the listener's onError.
 */
package j;

import android.content.Context;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.utils.BmobLog;

import g.Preferences;
import util.ByteUtils;
import frame.ResponsePacket;
import o.ClientInfo;
import o.ConfigResponse;
import o.SubmitResponse;
import o.ThumbnailResponse;
import o.VideoPlayResponse;

import org.json.JSONObject;

import q.BaseTask;
import q.TaskManager;
import types.FrameType;
import s.StatusCode;
import w.Connection;

public class ServerResponseCommand extends BaseCommand{
	private Context context;
	private ResponsePacket packet;
	@Override
	public final void execute(Context context, Connection conn, BaseTask message) {
		packet = message.getResult();
		this.context = context;
		// A task without a result packet is ignored: nothing is parsed and no listener is called.
		if(packet != null){
			// Declared outside the try so the catch can log the command id; it stays 0 if parsing
			// failed before the id was read.
			short commandId = 0;
			try {
				byte[] bdata = packet.getBytes();
				/**
				 * 得到状态码
				 */
				byte[] bStatus = new byte[2];
				for (int i = 0; i < 2; i++) {
					bStatus[i] = bdata[i];
				}

				BaseListener listener = (BaseListener) message.getListener();
				// 状态码为两字节数值加30000
				int status = ByteUtils.toInt(bStatus) + 30000;
				StatusCode mStatusCode = StatusCode.fromCode(status);
				if (mStatusCode == StatusCode.Success) {// 状态码正确
					/**
					 * 接收到的命令ID
					 */
					byte[] bCommandId = new byte[] {
							bdata[2],
							bdata[3] };
					commandId = ByteUtils.toShort(bCommandId);
					/**
					 * 获取返回来的结果数据
					 */
					byte[] body = new byte[bdata.length - 4];
					for (int i = 0; i < body.length; i++) {
						body[i] = bdata[i + 4];
					}
					final String result = ByteUtils.toText(body);
					JSONObject resultJSON = new JSONObject(result);
					Preferences preferences = new Preferences(context);
					/**
					 * 判断接收到命令，区分开发者配置命令、上报及查询命令和查询ip命令
					 */
					if (commandId == 0) {
						BmobLog.i("CommandGetData0---->获取开发者配置信息:"+result);
						ConfigResponse configResponse = new ConfigResponse(
								resultJSON);
						preferences.putValue("userDns",
								configResponse.getUserDns());
						preferences.putValue("userFileLimit",
								String.valueOf(configResponse.getUserFileLimit()));
						preferences.putValue("userScaleModels",
								com.bmob.utils.CommonUtils
								.joinModels(configResponse
										.getUserScaleModels()));
						preferences.setLongValue("server_interval",
								configResponse.getServerInterval());
						final CommonListener mlistener = (CommonListener) listener;
						if (mlistener != null)
							mlistener.onSuccess();
						finished = true;
					} else if (commandId == 1) {
						BmobLog.i("CommandGetData1---->请求缩略图生成请求返回：" + result);
						final ThumbnailListener thumbnailListener = (ThumbnailListener) message
								.getListener();
						/**
						 * 请求图片的处理结果类
						 */
						ThumbnailResponse thumbnailResponse = new ThumbnailResponse(
								resultJSON);
						/**
						 * 判断是否成功请求某个图片
						 */
						byte imageStatus = thumbnailResponse.getStatus();
						if (imageStatus == 1) {
							/**
							 * 在此处构造图片的URL
							 */
							String userDns = preferences.getValue("userDns", "");
							// The address is the stored DNS prefix followed by the URL from the
							// reply.
							final String address = userDns + thumbnailResponse.getUrl();
							final String fileName = thumbnailResponse.getFileName();
							postResponse(new Runnable() {
								@Override
								public void run() {
									if(thumbnailListener != null){
										 thumbnailListener.onSuccess(fileName, address);
									}
								}
							});
						} else if (imageStatus == 0) {/**
						 * 当status==命令失败
						 */
							postError(thumbnailListener, 
								StatusCode.SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL.getValue(),
								StatusCode.describe(StatusCode.SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL));
						}
						finished = true;
						
					} else if (commandId == 2) {
						BmobLog.i("CommandGetData2---->执行上报请求返回：" + result);
						CommonListener commonListener = (CommonListener) message.getListener();
						int resultCode = resultJSON.getInt("r");
						// Result code 1 means success; either outcome is delivered directly on the
						// calling thread.
						if (resultCode == 1) {
							commonListener.onSuccess();
						} else {
							commonListener.onError(StatusCode.SDK_ERROR_REPORT_FAIL.getValue(),
									StatusCode.describe(StatusCode.SDK_ERROR_REPORT_FAIL));
						}
						finished = true;
					} else if (commandId == 3) {
						BmobLog.i("CommandGetData3---->获取外网IP请求返回：" + result);
						ClientInfo clientInfo = new ClientInfo(resultJSON);
						String ip = clientInfo.getIpAddress();
						long serverTime = clientInfo.getTimestamp();
						long currentTime = System.currentTimeMillis() / 1000;
						//本地时间戳与服务器返回的时间戳之差
						long serverInterval = currentTime - serverTime;
						preferences.putValue("network_ip", ip);
						preferences.setLongValue("server_interval",
								serverInterval);
						CommandListener commandListener = (CommandListener) message.getListener();
						commandListener.onSuccess(ip);
						finished = true;
					}else if (commandId == 4) {
						BmobLog.i("CommandGetData4---->提交切片任务请求返回：" + result);
						SubmitListener submitListener = (SubmitListener) message.getListener();
						SubmitResponse submitResponse = new SubmitResponse(resultJSON);
						 byte submitStatus = submitResponse.getStatus();
						 final byte submitProgress = submitResponse.getProgress();
							 // Status 1 means the task is running and only logs. Status 9 posts
							 // progress. Status 3, or 4 with progress 100, posts the result URL
							 // and finishes. Any other status posts a mapped error without setting
							 // finished.
							 if(submitStatus == 1){
								 BmobLog.i("CommandGetData4---->切片任务提交成功，正在执行中...");
							 }else if(submitStatus == 9){
								 postResponse(new Runnable() {
									 @Override
									 public void run() {
										 if(submitListener != null)
											 submitListener.onProgress(submitProgress);
									 }
								 });
							 }else {
								if(submitStatus == 3){
									postSubmitSuccess(submitResponse.getResultUrl(),submitListener);
									finished = true;
								}else if(submitStatus == 4 && submitProgress ==100){//判断进度条完成
									postSubmitSuccess(submitResponse.getResultUrl(),submitListener);
									finished = true;
								}else {
									postError(submitListener, StatusCode.toErrorCode(submitStatus), StatusCode.toErrorMessage(submitStatus));
								}
							 }
					} else if (commandId == 5) {
						BmobLog.i("CommandGetData5---->转换播放地址并获取广告链接的请求返回："
								+ result);
						VideoPlayListener videoPlayListener = (VideoPlayListener) message
								.getListener();
						VideoPlayResponse videoPlayResponse = new VideoPlayResponse(
								resultJSON).initialize(getCommandId(),getCommandType());
						 byte videoPlayStatus = videoPlayResponse.getStatus();
							/**
							 * 判断视频转码返回的状态的ID
							 */
							 if(videoPlayStatus == 0){
								 postVideoPlaySuccess(videoPlayListener, videoPlayResponse);
							 }else if(videoPlayStatus == 1){
								 postVideoPlaySuccess(videoPlayListener, videoPlayResponse);
							 }else if(videoPlayStatus == 2){
								 postError(videoPlayListener, StatusCode.SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL.getValue(),
										 StatusCode.describe(StatusCode.SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL));
							 }
						finished = true;
						
					}else if (commandId == 6) {
						BmobLog.i("CommandGetData4---->提交播放的统计信息的请求返回：" + result);
						final CommonListener commonListener = (CommonListener) message.getListener();
						final int resultCode = resultJSON.getInt("r");
						// Same r == 1 rule as reports, but both outcomes here are posted to the
						// main thread.
						if (resultCode == 1) {
							postResponse(new Runnable() {
								@Override
								public void run() {
									if(commonListener != null){
										commonListener.onSuccess();
									}
								}
							});
						} else {
							 postError(commonListener, StatusCode.SDK_ERROR_REPORT_FAIL.getValue(),
										StatusCode.describe(StatusCode.SDK_ERROR_REPORT_FAIL));
						}
						finished = true;
					}
				} else {
					BmobLog.i("CommandGetData-->状态码错误：" + status);
					// Exceptions while posting the error are swallowed, so they do not reach the
					// outer parse-error handler.
					try {
						postError(listener, status, StatusCode.describe(mStatusCode));
					} catch (Exception ignored) {
						// 回调出错时直接返回
					}
				}
			} catch (Exception e) {
				BmobLog.i("CommandGetData(" + commandId + ")解析返回的数据出错：" + e);
				// Any exception during parsing or dispatch is reported with the parse-exception
				// code and the exception's message. This includes JSON errors, a mismatched
				// listener type and a short packet.
				postError((BaseListener) message.getListener(), StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
			}
		}
	}
	@Override
	public final int getCommandId() {

		return packet.getCommandId();
	}

	@Override
	public final void clear() {
		// Removes the task keyed by this reply's command id and frame type; execute must have run
		// first so that packet and context are set.
		TaskManager.getInstance(context).removeTask(getCommandId(), getCommandType());
	}
	public final FrameType getCommandType(){
		return packet.getCommandType();
	}
	@Override
	public final boolean isFinished() {
		// Returns false regardless of the finished flag that execute sets.
		return false;
	}
	
	@Override
	public final void release() {
	
	}
}
