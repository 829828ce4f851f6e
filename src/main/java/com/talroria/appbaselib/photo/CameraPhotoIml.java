/*
 * Runs one image-picking flow. A shared singleton collects settings through chained builder calls,
 * and then apply prepares the output files and starts a helper activity, which is expected to call
 * openSystemResource and pass activity results to onContextResult. The image comes from the camera
 * or the gallery and can then go through the cropper and the compressor before it reaches a
 * success or error call on the listener. Every step reads the one Configuration, so a second apply
 * replaces the files and the listener of the first.
 */
package com.talroria.appbaselib.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talroria.appbaselib.iml.AppCoreIml;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@SuppressWarnings("unused")
public class CameraPhotoIml implements CameraPhoto {

	private static final int TAKE_PHOTO = 1;//拍照操作文件
	private static final int PICTURE = 2;//打开系统元资源文件

	private static final String JPG = ".jpg";
	private static final String JPEG = ".jpeg";
	private static final String PNG = ".png";

	private static final int TAKE_PHOTO_REQUEST_CODE = 210;//拍照操作文件
	private static final int PICTURE_REQUEST_CODE = 683;//打开系统元资源文件
	private static final int CROP_REQUEST_CODE = 16;//Ucrop裁剪的文件

	/**
	 * Created eagerly. Its configuration is never reset, so crop, compress, suffix and options
	 * settings carry over to later flows until they are changed.
	 */
	private static final CameraPhotoIml ourInstance = new CameraPhotoIml();


	public static CameraPhotoIml getInstance() {
		return ourInstance;
	}

	private CameraPhotoIml() {

	}

	/**
	 * @see CameraPhoto
	 */
	private  Configuration configuration = null;

	<T extends ContextResultCallback> CameraPhotoIml setContextResultCallback(T t) {
		// The callback is held only through a SoftReference, so it can be cleared once nothing
		// else holds it strongly, and getContextResultCallback then returns null.
		if(configuration == null)
			configuration = defaultConfig();
		configuration.contextResultCallback = new SoftReference<>(t);
		return this;
	}

	//**********************   配置互斥 全局配置,可确认   *******************************/
	@Override
	public CameraPhoto takePhoto() {
		// Every builder creates the configuration lazily through defaultConfig. If no builder was
		// called, apply returns false.
		if(configuration == null)
			configuration = defaultConfig();
		// Camera and gallery exclude each other, and the last call wins. openSystemResource
		// branches on this value.
		configuration.actionType = TAKE_PHOTO;
		return this;
	}

	@Override
	public CameraPhoto systemGallery() {
		if(configuration == null)
			configuration = defaultConfig();
		configuration.actionType = PICTURE;
		return this;
	}

	//**********************   配置互斥 后缀,可确认,默认是JPG   *******************************/
	@Override
	public CameraPhoto jpg() {
		if(configuration == null)
			configuration = defaultConfig();
		// The suffix only shapes the cache file names built in checkApply. The file from
		// createImageFile always ends in the JPG suffix.
		configuration.fileSuffix = JPG;
		return this;
	}

	@Override
	public CameraPhoto jpeg() {
		if(configuration == null)
			configuration = defaultConfig();
		configuration.fileSuffix = JPEG;
		return this;
	}

	@Override
	public CameraPhoto png() {
		if(configuration == null)
			configuration = defaultConfig();
		configuration.fileSuffix = PNG;
		return this;
	}

	@Override
	public CameraPhoto crop(boolean crop) {
		if(configuration == null)
			configuration = defaultConfig();
		configuration.shouldCrop = crop;
		return this;
	}
	//**********************   配置互斥 压缩,可确认   *******************************/
	@Override
	public CameraPhoto compress(boolean compress) {
		if(configuration == null)
			configuration = defaultConfig();
		configuration.shouldCompress = compress;
		return this;
	}

	@Override
	public CameraPhoto ucropOptions(UCrop.Options options) {
		if(configuration == null)
			configuration = defaultConfig();
		// When cropping is on, checkApply replaces a null value with getDefaultUCrop. A non-null
		// value stays for later flows.
		configuration.options = options;
		return this;
	}

	@Override
	public boolean apply(CameraPhotoResultListener resultListener) {
		if(configuration == null)
			return false;
		// checkApply fails only when createImageFile cannot create the output file.
		if(!configuration.checkApply())
			return false;
		// The listener is stored after the files are prepared, so a failed apply leaves the
		// previous listener in place.
		configuration.cameraPhotoResultListener = resultListener;
		Intent intent = new Intent(AppCoreIml.getInstance().getCtx(), InternalToolsActivity.class);
		// Android requires this flag when startActivity is called from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppCoreIml.getInstance().getCtx().startActivity(intent);
		return true;
	}

	/**
	 * Reads configuration without a null check, so apply must have run first.
	 */
	public void openSystemResource(){
		if(configuration.actionType == TAKE_PHOTO)
			openCamera();
		else
			openPicture();
	}

	private Configuration defaultConfig(){
		return new Configuration()
				.setShouldCrop(false)
				.setShouldCompress(false);
	}

	/**
	 * 【获取图片路径 uri】
	 */
	private static Uri getImgUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
		} else {
			return Uri.fromFile(file);
		}
	}

	/**
	 * Camera results read tempFile, gallery results read the picked URI, and crop results read
	 * cropTempFile. Each result then goes to cropping (which comes back here with
	 * CROP_REQUEST_CODE), to compression, or straight to the listener.
	 */
	void onContextResult(int requestCode, int resultCode, Intent data){
		if(configuration == null)
			return;
		//用于判断没有权限的情况
		if (requestCode == 0 && resultCode == 403) {
			if (configuration.cameraPhotoResultListener != null) {
				configuration.cameraPhotoResultListener.cameraPhotoError();
			}
			return;
		}
		//正式接收结果
		if (!isThisRequest(requestCode))
			return;

		//找到本项目且配置
		if (resultCode == Activity.RESULT_OK) {//正常
			if (requestCode == TAKE_PHOTO_REQUEST_CODE) {//打开相机之后返回
				// The camera wrote its image into tempFile through EXTRA_OUTPUT, so the data
				// intent is not read on this path.
				if (!configuration.shouldCrop) {//判断是否需要裁剪
					if (configuration.shouldCompress) {
						toCompress(configuration.tempFile);
					} else {
						if (configuration.cameraPhotoResultListener != null) {
							configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.tempFile);
						}
					}
				} else {
					Uri tempFileUri = configuration.getTempFileUri();
					toCrop(tempFileUri);//打开裁剪
				}
			} else if (requestCode == PICTURE_REQUEST_CODE) {
				if (data == null) {
					if (configuration.cameraPhotoResultListener != null) {
						configuration.cameraPhotoResultListener.cameraPhotoError();
					}
					return;
				}
				Uri uri = data.getData();

				// May return null for some content URIs; the no-crop branch below turns an empty
				// path into an error.
				String path = FileUtils.getPath(AppCoreIml.getInstance().getCtx(), uri);

				if (!configuration.shouldCrop) {
					// If compression is on but the path is empty, control falls to the else
					// branch, which reports an error.
					if (configuration.shouldCompress && !TextUtils.isEmpty(path)) {
						toCompress(path);
					} else {
						if (!TextUtils.isEmpty(path)) {
							File file = new File(path);
							if (configuration.cameraPhotoResultListener != null) {
								configuration.cameraPhotoResultListener.cameraPhotoSuccess(file);
							}
						} else {
							if (configuration.cameraPhotoResultListener != null) {
								configuration.cameraPhotoResultListener.cameraPhotoError();
							}
						}
					}
				} else {
					// The cropper reads the content URI directly, so this path does not need the
					// resolved file path.
					toCrop(uri);
				}
			} else if (requestCode == CROP_REQUEST_CODE) {
				// Example with crop on and compress off: cropTempFile is the file from
				// createImageFile, so the listener gets the cropped image there, and the cache
				// tempFile the camera wrote is deleted.
				if (configuration.shouldCompress) {
					toCompress(configuration.cropTempFile);
				} else {
					if(configuration.tempFile != null && configuration.tempFile.exists()) configuration.tempFile.delete();
					if (configuration.cameraPhotoResultListener != null) {
						configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.cropTempFile);
					}
				}
			}
		} else {//错误
			// A cancelled or failed camera, gallery or crop activity ends as an error.
			if (configuration.cameraPhotoResultListener != null) {
				configuration.cameraPhotoResultListener.cameraPhotoError();
			}
		}
	}

	/**
	 * 【打开系统相机准备好拍照】
	 */
	private void openCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, configuration.getTempFileUri());
		// resolveActivity returns null when no app handles the intent. In that case nothing starts
		// and the listener is never called.
		if (openCameraIntent.resolveActivity(AppCoreIml.getInstance().getCtx().getPackageManager()) != null) {
			configuration.getContextResultCallback().startForResult(openCameraIntent, TAKE_PHOTO_REQUEST_CODE);
		}
	}

	/**
	 * 【打开系统的相册】
	 */
	private void openPicture() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		Uri pickMediaUri = null;
		pickMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		pickIntent.setDataAndType(pickMediaUri, "image/*");
		if (pickIntent.resolveActivity(AppCoreIml.getInstance().getCtx().getPackageManager()) != null) {
			configuration.getContextResultCallback().startForResult(pickIntent, PICTURE_REQUEST_CODE);
		}
	}
	/**
	 * 【裁剪】
	 */
	private void toCrop(Uri uri) {
		// The crop result is square and at most 1000 by 1000 pixels. configuration.options was
		// filled in checkApply when cropping was on.
		UCrop uCrop = UCrop.of(uri, configuration.getCropTempFileUri())
				.withAspectRatio(1, 1)
				.withMaxResultSize(1000, 1000)
				.withOptions(configuration.options);
		configuration.getContextResultCallback().toCrop(uCrop, CROP_REQUEST_CODE);
	}

	/**
	 * 【压缩】
	 */
	private void toCompress(final File file) {
		// Luban writes into the folder of compressTempFile. Example with compress on and crop off:
		// that folder is the app pictures directory from createImageFile.
		Luban.with(AppCoreIml.getInstance().getCtx())
				.load(file)
				.setTargetDir(configuration.compressTempFile.getParentFile().getAbsolutePath())
				.setCompressListener(new OnCompressListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(File fileNeedCompress) {
						if (configuration.cameraPhotoResultListener != null) {
							configuration.cameraPhotoResultListener.cameraPhotoSuccess(fileNeedCompress);
						}
						// On success this overload deletes only tempFile, and on error it also
						// deletes cropTempFile.
						if(configuration.tempFile != null && configuration.tempFile.exists()) configuration.tempFile.delete();
					}

					@Override
					public void onError(Throwable throwable) {
						if (configuration.cameraPhotoResultListener != null) {
							configuration.cameraPhotoResultListener.cameraPhotoError();
						}
						if(configuration.tempFile != null && configuration.tempFile.exists()) configuration.tempFile.delete();
						if(configuration.cropTempFile != null && configuration.cropTempFile.exists()) configuration.cropTempFile.delete();
					}
				}).launch();
	}

	/**
	 * Used for gallery paths. Unlike the File overload, it also deletes cropTempFile on success.
	 */
	private void toCompress(final String kPath) {
		Luban.with(AppCoreIml.getInstance().getCtx())
				.load(kPath)
				.setTargetDir(configuration.compressTempFile.getParentFile().getAbsolutePath())
				.setCompressListener(new OnCompressListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(File fileNeedCompress) {
						if (configuration.cameraPhotoResultListener != null) {
							configuration.cameraPhotoResultListener.cameraPhotoSuccess(fileNeedCompress);
						}
						if(configuration.tempFile != null && configuration.tempFile.exists()) configuration.tempFile.delete();
						if(configuration.cropTempFile != null && configuration.cropTempFile.exists()) configuration.cropTempFile.delete();
					}

					@Override
					public void onError(Throwable throwable) {
						if (configuration.cameraPhotoResultListener != null) {
							configuration.cameraPhotoResultListener.cameraPhotoError();
						}
						if(configuration.tempFile != null && configuration.tempFile.exists()) configuration.tempFile.delete();
						if(configuration.cropTempFile != null && configuration.cropTempFile.exists()) configuration.cropTempFile.delete();
					}
				}).launch();
	}

	private boolean isThisRequest(int requestCode){
		return ((requestCode == TAKE_PHOTO_REQUEST_CODE)
				|| (requestCode == CROP_REQUEST_CODE)
				|| (requestCode == PICTURE_REQUEST_CODE));
	}

	/**
	 * 结果监听
	 */
	public interface CameraPhotoResultListener{
		/**
		 * 成功
		 * @param file 文件回调
		 */
		void cameraPhotoSuccess(File file);

		/**
		 * 错误
		 */
		void cameraPhotoError();
	}

	/**
	 * 配置内容
	 */
	private class Configuration {

		/**
		 * 结果回调
		 * @see CameraPhotoResultListener
		 */
		private CameraPhotoResultListener cameraPhotoResultListener;
		/**
		 * 可用上下文
		 */
		private SoftReference<ContextResultCallback> contextResultCallback;

		/**
		 * Returns null when no callback was set or the soft reference has been cleared.
		 */
		private ContextResultCallback getContextResultCallback() {
			if(contextResultCallback != null)
				return contextResultCallback.get();
			return null;
		}
		/**
		 * 实际文件
		 */
		private File targetFile;

		/**
		 * 临时文件
		 */
		private File tempFile = null;

		/**
		 * 临时文件
		 */
		private File cropTempFile = null;

		/**
		 * 待压缩的文件
		 */
		private File compressTempFile = null;

		private File getCacheRoot(){
			return AppCoreIml.getInstance().getCtx().getExternalCacheDir();
		}

		/**
		 * File.createTempFile creates an empty file whose name is the prefix, a random part and
		 * the suffix. If getExternalFilesDir returns null, Java's default temp directory is used.
		 * The method returns null on IOException.
		 */
		private File createImageFile() {
			@SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File storageDir = AppCoreIml.getInstance().getCtx().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File image = null;
			try {
				image = File.createTempFile(
						imageFileName,  // 文件名前缀
						JPG,         // 文件后缀
						storageDir      // 目录
				);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return image;
		}

		private int actionType = TAKE_PHOTO;
		private String fileSuffix = JPG;
		private boolean shouldCrop = false;
		/**
		 * The field default is true, but defaultConfig sets it to false, so compression stays off
		 * unless compress(true) is called.
		 */
		private boolean shouldCompress = true;

		private UCrop.Options options = null;


		/**
		 * 配置
		 */
		private boolean checkApply(){
			//清除所有
			tempFile = null;
			cropTempFile = null;
			compressTempFile = null;

			// The names come from separate currentTimeMillis calls, so their numbers can differ.
			String tempFileName = "temp" + System.currentTimeMillis() + fileSuffix;

			String needCropTempFileName = "cropTemp" + System.currentTimeMillis() + fileSuffix;

			// createImageFile returns null when createTempFile fails, and apply then fails.
			targetFile = createImageFile();
			if(targetFile == null)
				return false;
			String parentPath = targetFile.getParent();

			File file = new File(parentPath);
			if(!file.exists())
				file.mkdirs();

			// targetFile becomes the final stage: tempFile when neither option is on, cropTempFile
			// when only cropping, and compressTempFile when compressing. Example with both on:
			// tempFile is cache temp<ms>.jpg, cropTempFile is a cache file with targetFile's name,
			// and compressTempFile is targetFile.
			tempFile = targetFile;
			if(shouldCrop) {
				tempFile = null;
				cropTempFile = targetFile;
			}
			if(shouldCompress){
				tempFile = null;
				cropTempFile = null;
				compressTempFile = targetFile;
				if(shouldCrop)
					needCropTempFileName = compressTempFile.getName();
				else
					tempFileName = compressTempFile.getName();
			}

			// Stages still null are given files in the external cache directory. These are only
			// named here, not created.
			if(tempFile == null)
				tempFile = new File(getCacheRoot(), tempFileName);
			if(cropTempFile == null)
				cropTempFile = new File(getCacheRoot(), needCropTempFileName);

			if(compressTempFile == null)
				compressTempFile = new File(getCacheRoot(), "compressTemp" + System.currentTimeMillis() + fileSuffix);

			// Default crop options only replace a null value, so options set earlier are kept.
			if(shouldCrop && options == null)
				options = getDefaultUCrop();

			return true;
		}

		private Configuration setShouldCrop(boolean shouldCrop) {
			this.shouldCrop = shouldCrop;
			return this;
		}

		private Configuration setShouldCompress(boolean shouldCompress) {
			this.shouldCompress = shouldCompress;
			return this;
		}

		/**
		 * Returns null when the callback is gone, even though the URI itself needs only the
		 * application context.
		 */
		private Uri getTempFileUri(){
			ContextResultCallback cb = getContextResultCallback();
			if(cb == null)
				return null;
			return getImgUri(AppCoreIml.getInstance().getCtx(), tempFile);
		}

		/**
		 * The crop output is written by the cropper inside this app, so a plain file URI is
		 * passed.
		 */
		private Uri getCropTempFileUri(){
			return Uri.fromFile(cropTempFile);
		}

		/**
		 * These settings are used when cropping is on and no options were given.
		 */
		private UCrop.Options getDefaultUCrop() {
			UCrop.Options config = new UCrop.Options();
			config.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
			config.setToolbarColor(0XFFFF0000);
			config.setStatusBarColor(0XFFFF0000);
			config.setMaxScaleMultiplier(5.0f);
			config.setImageToCropBoundsAnimDuration(666);
			return config;
		}
	}
}
