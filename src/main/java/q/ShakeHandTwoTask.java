package q;

import android.content.Context;

import com.bmob.btp.callback.ShakeHandListener;

import java.nio.ByteBuffer;

import p.CipherUtils;
import p.EncryptedPacket;
import s.CipherType;
import types.FrameType;
import model.ShakeHandInfo;
import o.TokenInfo;
import frame.FramePacket;
import common.KeyUtils;
import util.ByteUtils;

/**
 *握手第二步请求
 */
public final class ShakeHandTwoTask extends BaseTask {
	private Context context;
	private TokenInfo session;
	public ShakeHandTwoTask(Context context, int reqId, TokenInfo session, ShakeHandListener listener){
		super(reqId,FrameType.ShakeHands_Two,listener);
		this.context = context;
		this.session = session;
	}
	@Override
	public final ByteBuffer buildRequest() {
		String androidId = com.bmob.utils.CommonUtils.getDeviceId(context);
		String localIp = com.bmob.utils.CommonUtils.getLocalIpAddress(true);
		String token = session.getToken();
		ShakeHandInfo info = new ShakeHandInfo(token, "1", "0", localIp,androidId);
		byte[] body = info.toBytes();		
		short reqId = (short)getId();
		byte messageCode = (byte)FrameType.ShakeHands_Two.getValue();
		byte pwd1Type = 1;			
		byte[] key = KeyUtils.createKey(); //AES密钥
		byte[] idBytes = ByteUtils.shortToBytes(reqId);
		// The 8-byte DES key is the 2-byte big-endian request id, the message code, pwd1Type and
		// the first four AES key bytes. For id 5 and code 12 it starts 0x00 0x05 0x0C 0x01.
		byte[] bytes = new byte[8];
		bytes[0] = idBytes[0];
		bytes[1] = idBytes[1];
		bytes[2] = messageCode;
		bytes[3] = pwd1Type;
		// createKey must return at least four bytes.
		for(int i = 4; i < 8; i++){
			bytes[i] = key[i-4];
		}
		// 用pwd1加密消息体
		byte[] cipherBytes  = CipherUtils.encrypt(body, bytes,
				CipherType.DES);
		// 然后用aes密钥再加密一次
		cipherBytes = CipherUtils.encrypt(cipherBytes, key,
				CipherType.AES);
		
		// The AES key and pwd1Type travel beside the cipher text.
		EncryptedPacket encrytedMessage = new EncryptedPacket(cipherBytes, key, pwd1Type);
		body = encrytedMessage.toBytes();
		// Must carry the same id that went into the DES key above.
		FramePacket request = new FramePacket((short)getId(),FrameType.ShakeHands_Two,body);
		return request.toBuffer();
	}
}
