/*
 * Builds the first handshake frame. Device and app details are serialised and encrypted with DES
 * under a key derived from the task's sequence id and frame type. The result is encrypted again
 * with AES under a newly created key, and that AES key goes into the packet next to the
 * ciphertext.
 */
package q;

import android.content.Context;

import com.bmob.btp.callback.ShakeHandListener;

import java.nio.ByteBuffer;

import common.DeviceUtils;
import common.KeyUtils;
import p.CipherUtils;
import p.EncryptedPacket;
import frame.FramePacket;
import q.ShakeHandRequest;
import s.CipherType;
import types.FrameType;
import util.ByteUtils;

/**
 * 握手任务
 */
public final class ShakeHandOneTask extends BaseTask {
	private Context context;

	public ShakeHandOneTask(Context context, int seq, ShakeHandListener listener) {
		super(seq, FrameType.ShakeHands_One, listener);
		this.context = context;
	}

	@Override
	public ByteBuffer buildRequest() {
		String appId = DeviceUtils.getAppKey(context);
		String imei = com.bmob.utils.CommonUtils.getDeviceId(context);
		String imsi = com.bmob.utils.CommonUtils.getLocalIpAddress(true);
		String os = DeviceUtils.getOsInfo(context);
		// Network type 1 means Wi-Fi, 2 means anything else.
		int networkType = DeviceUtils.isWifi(context) ? 1 : 2;
		long timestamp = com.bmob.utils.CommonUtils.getTimestamp();

		ShakeHandRequest reqAuth = new ShakeHandRequest(timestamp, appId,
				imei, imsi, os, networkType);
		final byte[] command = reqAuth.toBytes();

		// DES 密钥: 序号(2字节) + 帧类型 + 其余填充 1
		short seq = (short) this.getId();
		byte frameType = (byte) FrameType.ShakeHands_One.getValue();
		byte[] seqBytes = ByteUtils.shortToBytes(seq);
		// Example: the key is the two sequence bytes, then the frame type byte, then five bytes of
		// 1, for 8 bytes, as DES needs.
		byte[] desKey = new byte[8];
		desKey[0] = seqBytes[0];
		desKey[1] = seqBytes[1];
		desKey[2] = frameType;
		desKey[3] = 1;
		for (int index = 4; index < 8; index++) {
			desKey[index] = 1;
		}
		byte[] desData = CipherUtils.encrypt(command, desKey, CipherType.DES);
		// This key must be at least 16 bytes, because EncryptedPacket copies 16 key bytes.
		byte[] aesKey = KeyUtils.createKey();
		byte[] aesData = CipherUtils.encrypt(desData, aesKey, CipherType.AES);
		// Version byte 1 heads the packet.
		EncryptedPacket packet = new EncryptedPacket(aesData, aesKey, (byte) 1);

		FramePacket framePacket = new FramePacket((short) this.getId(),
				FrameType.ShakeHands_One, packet.toBytes());
		return framePacket.toBuffer();
	}
}
