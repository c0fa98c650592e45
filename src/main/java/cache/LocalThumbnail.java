/*
 * Builds a thumbnail from an image file in two steps that are meant to be chained. generate
 * decodes the file, resizes or crops it with one of several scaling modes, and keeps the result in
 * mBitmap, returning this. save writes mBitmap through a helper and reports the saved path.
 * Outcomes reach the listener through a Handler on the main looper, so callbacks never run on the
 * caller's thread. If decoding fails, generate reports an error and leaves mBitmap as it was, so a
 * later save on a fresh instance reports the same error.
 */
package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bmob.btp.callback.LocalThumbnailListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import s.StatusCode;

/**
 * 缩略图类，支持缩略图实时压缩及保存到本地
 */
public final class LocalThumbnail {

	private String path;
	private Bitmap mBitmap;
	LocalThumbnailListener listener;

	/**
	 * @param path 原图路径
	 * @param listener 回调
	 */
	private LocalThumbnail(String path, LocalThumbnailListener listener) {
		this.listener = listener;
		this.path = path;
	}

	public static LocalThumbnail create(final String path,LocalThumbnailListener listener){
		return new LocalThumbnail(path, listener);
	}
	
	/**
	 * The error is posted to the main thread, so it arrives after the current method returns, even
	 * when called from generate.
	 */
	private void notifyError(final int errorcode,final String msg){
		// 回到主线程
		postResponse(new Runnable() {
					
			public void run() {
				if (listener != null) {
					listener.onError(errorcode, msg);
				}
			}
		});
	}
	
	private static void recycle(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
	
	/**
	 * 按规定的宽度和高度从文件生成位图。
	 * 根据传入的宽度和高度来计算SampleSize，再解析该文件到Bitmap
	 * 
	 * @param path 要解析的文件路径
	 * @param dstWidth 生成位图的宽度
	 * @param dstHeight 生成位图的高度
	 * @return 一个生成好的位图对象，失败时为null
	 */
	private Bitmap decodeSampledBitmap(final String path, final int dstWidth, final int dstHeight) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels, so
		// computeSampleSize can choose a reduction factor before the real decode.
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, dstWidth, dstHeight);
		options.inJustDecodeBounds = false;
		FileInputStream inputStream = null;
		try {
			File file = new File(path);
			inputStream = new FileInputStream(file);
			// The decoded image is reduced by inSampleSize and is not resized to exactly dstWidth
			// by dstHeight. An IOException is swallowed and leaves the result null.
			bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options);
		} catch (IOException e) {
			
		} catch (OutOfMemoryError e) {
			Log.e("Bmob", "Unable to decode file " + path + ". OutOfMemoryError.", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * 计算SampleSize
	 * 
	 * @param options 配置包含了图片的宽和高的信息
	 * @param maxWidth 最大宽度
	 * @param maxHeight 最大高度
	 * @return SampleSize
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		// Images that already fit inside both limits keep a factor of 1. The factor starts from
		// the ratio of the shorter side to its limit and then grows until the pixel count is at
		// most twice the target area. For example, a 4000x3000 image with limits 400x300 starts at
		// round(3000/300)=10, and since 12,000,000/100=120,000 is not above 240,000, the factor
		// stays 10.
		if (width > maxWidth	|| height > maxHeight) {
			
			if (width > height) {
				// 宽度过大，缩小宽度，采用高度为算法依据，算出最佳缩放倍率
				inSampleSize = Math.round((float) height / (float) maxHeight);
			} else {
				// 高度过大或等于宽度，缩小高度，采用宽度为算法依据，算出最佳缩放倍率
				inSampleSize = Math.round((float) width / (float) maxWidth);
			}
			final float totalPixels = width * height;
			final float maxTotalPixels = maxWidth * maxHeight * 2;
			// 使用inSampleSize来重新计算像素数，直到比maxTotalPixels更小
			while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
	
	
	
	/**
	 * 生成缩略图
	 * 
	 * @param flag
	 *            按高度比例压缩时，为true则以width作为目标高度，否则以height作为目标高度
	 * @param method
	 *            缩放模式：1. 按照宽度比例压缩 2. 按照高度比例压缩 3. 横向图按宽度、纵向图按高度比例压缩
	 *            4. 横向图按高度、纵向图按宽度比例压缩 5. 按照原始图片宽高比例缩略
	 *            6及以上. 按照给定的宽高居中裁剪
	 * @param width
	 *            目标宽度
	 * @param height
	 *            目标高度
	 * @return 当前对象，用于保存到本地。
	 */
	public final LocalThumbnail generate(boolean flag, int method, int width,int height) {
		// The decoded source is copied as mutable before it is recycled, so all later drawing
		// works on mBitmap.
		Bitmap source = com.bmob.utils.CommonUtils.decodeBitmap(path);
		Bitmap image = null;
		if(source != null){
			mBitmap = source.copy(source.getConfig(), true);
			recycle(source);
			if (method < 6) {
				int w = mBitmap.getWidth();
				int h = mBitmap.getHeight();
				int _h = h;
				int _w = w;
				float i = 1;
				float j = 1;
				// Modes 1 to 5 compute a target size _w by _h that keeps the aspect ratio, and one
				// side is fixed from width or height. With flag set, modes 2 to 4 use width as the
				// target height. For example, mode 1 on an 800x600 image with width 200 gives
				// i=0.25 and a size of 200x150.
				switch (method) {
					case 1:
						// 宽度比例
						_w = width;
						i = (float) width / w;
						_h = (int) (h * i);
						break;
					case 2:
						if (flag) {
							_h = width;
							i = (float) width / h;
							_w = (int) (i * w);
						} else {
							_h = height;
							i = (float) height / h;
							_w = (int) (i * w);
						}
						break;
					case 3:
						if (w < h) {
							// 高度大,按照高度比例压缩
							if (flag) {
								_h = width;
								i = (float) width / h;
								_w = (int) (i* w);
							} else {
								_h = height;
								i = (float) height / h;
								_w = (int) (i* w);
							}
						} else {
							// 按照宽度比例压缩
							_w = width;
							i = (float) width / w;
							_h = (int) (h* i);
						}
						break;
					case 4:
						if (w < h) {
							// 按照宽度比例压缩
							_w = width;
							i = (float) width / w;
							_h = (int) (i * h);// 直接按照比例
						} else {
							// 按照高度比例压缩
							if (flag) {
								_h = width;
								i = (float) width / h;
								_w = (int) (i* w);
							} else {
								_h = height;
								i = (float) height / h;
								_w = (int) (i* w);
							}
						}
						break;
					case 5:
						// 当前图片宽度与缩略图宽度之比
						float widthRatio = (float) w / width;
						// 当前图片高度与缩略图高度之比
						float heightRatio = (float) h / height;
						// 宽度之比更大时以宽度为基准，否则以高度为基准，等比例缩放。
						if (widthRatio > heightRatio) {
							_w = width;
							i = (float) width / w;
							_h = (int) (h* i);// 直接按照比例
						} else {
							j = (float) height / h;
							_w = (int) (w* j);
							_h = height;
						}
						break;
					// Methods below 1 set a target size of zero by zero.
					default:
						_w = 0;
						_h = 0;
						break;
				}
				Bitmap 	copyBitMap = null;
				try {
					// The input bitmap is recycled by extractThumbnail. When memory runs out, the
					// image is decoded again from the path at a sampled size instead, so its size
					// only approaches _w by _h.
					copyBitMap =ThumbnailUtils.extractThumbnail(mBitmap, _w, _h,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				} catch (OutOfMemoryError e) {
					copyBitMap = decodeSampledBitmap(path, _w, _h);
				}
				if(copyBitMap != null){
					image=copyBitMap;
				}
			} else {
				// Methods 6 and above always produce a bitmap of exactly width by height. The
				// source is first scaled so that its shorter side matches the target, and then it
				// is either centred on a transparent canvas or cropped around its centre.
				Canvas canvas = new Canvas();
				Paint paint = new Paint();
				paint.setDither(false);
				paint.setFilterBitmap(true);
				Rect srcRect = new Rect();
				Rect dstRect = new Rect();
				int srcWidth = mBitmap.getWidth();
				int srcHeight = mBitmap.getHeight();
				canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
						Paint.FILTER_BITMAP_FLAG));
				/*
				 * 如果源图大于目标图，就按比例均匀缩放。
				 */
				if ((width < srcWidth) && (height < srcHeight)) {
					float scale = 0.0F;
					if (srcWidth < srcHeight) {
						scale = (float) width / srcWidth;
					} else {
						scale = (float) height / srcHeight;
					}
					Bitmap scaled = Bitmap.createScaledBitmap(mBitmap,
							(int) (srcWidth * scale), (int) (srcHeight * scale), true);
					recycle(mBitmap);
					srcWidth = scaled.getWidth();
					srcHeight = scaled.getHeight();
					mBitmap = scaled;
				}
				/*
				 * 如果源缩放后图小于等于目标图，就居中放源图。
				 */
				if ((srcWidth <= width) && (srcHeight <= height)) {
					image = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					canvas.setBitmap(image);
					canvas.drawColor(Color.TRANSPARENT);
					int left = (width - srcWidth) / 2;
					int top = (height - srcHeight) / 2;
					canvas.drawBitmap(mBitmap, left, top, paint);
				} else {
					// 否则截取源图的中间部分绘制到目标图
					Bitmap.Config config;
					if (mBitmap.getConfig() != null) {
						config = mBitmap.getConfig();
					} else {
						config = Bitmap.Config.ARGB_8888;
					}
					image = Bitmap.createBitmap(width, height, config);
					canvas.setBitmap(image);
					canvas.drawColor(Color.TRANSPARENT);
					// Continuing the example, the 250x200 image is wider than 200, so columns 25
					// to 225 are copied. The vertical offset (200-200)/2 is 0, so the copy fills
					// the whole 200x200 target.
					if (srcWidth > width) {
						int deltaH = (srcWidth - width) / 2;
						srcRect.set(deltaH, 0, deltaH + width, srcHeight);
						deltaH = (height - srcHeight) / 2;
						dstRect.set(0, deltaH, width, height - deltaH);
					} else {
						int top = (srcHeight - height) / 2;
						srcRect.set(0, top, srcWidth, top + height);
						int deltaH = (width - srcWidth) / 2;
						dstRect.set(deltaH, 0, width - deltaH, height);
					}
					canvas.drawBitmap(mBitmap, srcRect, dstRect, paint);
				}
			}
			// The previous bitmap is released only when a new image exists, so a failed resize
			// keeps the copied source in mBitmap for save.
			if (image != null) {
				recycle(mBitmap);
				mBitmap = image;
			}
		}else{
			//生成缩略图失败
			notifyError(StatusCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL.getValue(), StatusCode.describe(StatusCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL));
		}
		return this;
	}
	
	/**
	 * 保存缩略图到本地，保存后通过回调返回保存的文件路径
	 * @param context
	 * @param thumbPath
	 * @param quality
	 */
	public final void save(Context context, String thumbPath, int quality) {
		if(mBitmap != null){
			final String savedPath = com.bmob.utils.CommonUtils.saveThumbnail(context,thumbPath,mBitmap,quality);
			// 回到主线程
			postResponse(new Runnable() {
						
				public void run() {
					if(listener != null) {
						listener.onSuccess(savedPath);
					}
				}
			});
		}else{
			//生成缩略图失败
			notifyError(StatusCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL.getValue(), StatusCode.describe(StatusCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL));
		}
	}
	
	/**
	 * A new Handler bound to the main looper is created on each call, and it queues the runnable
	 * on the UI thread.
	 */
	private static void postResponse(Runnable runnable) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(runnable);
	}


}
