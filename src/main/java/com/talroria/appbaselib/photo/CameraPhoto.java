package com.talroria.appbaselib.photo;

import com.yalantis.ucrop.UCrop;

/**
  简述: 相机,相册检索,裁剪
 */
public interface CameraPhoto {

	/**
	 * 没有权限
	 */
	int NO_PERMISSION = 403;

	/**
	 * 打开相机拍摄
	 *
	 * @return selector自类
	 */
	CameraPhoto takePhoto();

	/**
	 * 打开系统相册
	 *
	 * @return selector自类
	 */
	CameraPhoto systemGallery();

	/**
	 * 设置jpg类型，默认类型
	 *
	 * @return selector自类
	 */
	CameraPhoto jpg();

	/**
	 * 设置jpeg类型
	 *
	 * @return selector自类
	 */
	CameraPhoto jpeg();

	/**
	 * 设置png类型
	 *
	 * @return selector自类
	 */
	CameraPhoto png();

	/**
	 * 是否需要裁剪
	 *
	 * @return selector自类
	 */
	CameraPhoto crop(boolean crop);

	/**
	 * 是否需要压缩
	 *
	 * @param compress 配置通过后是否需要压缩返回
	 * @return selector自类
	 */
	CameraPhoto compress(boolean compress);;

	/**
	 * 配置裁剪器配置
	 */
	CameraPhoto ucropOptions(UCrop.Options options);

	/**
	 * 配置通过后申请裁剪结果
	 *
	 * @param resultListener 裁剪返回
	 * @return true:配置通由 false:未配置通过
	 */
	boolean apply(CameraPhotoIml.CameraPhotoResultListener resultListener);

}
