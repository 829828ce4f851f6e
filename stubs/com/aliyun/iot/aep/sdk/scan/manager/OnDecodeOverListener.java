/* Stand-in for the Aliyun IoT SDK's OnDecodeOverListener (not served by any registry): results of
 * MZXingManager, delivered on the main thread. */
package com.aliyun.iot.aep.sdk.scan.manager;

public interface OnDecodeOverListener {

    /** A code was read from a picture handed to decodefrompic. */
    void onDecodeSucessFormPic(String result);

    /** A code was read from the camera preview. */
    void onDecodeSucess(String result);

    /** No code could be read from the picture. */
    void onDecodeFailFromPic();

    /** The camera preview could not be decoded. */
    void onDecodeFail();
}
