/*
 * Returns a File named after the given name plus ".mp4", inside a folder under the external
 * storage root, and creates the folder and an empty file when they are absent.
 */
package com.aliyun.iot.ilop.herospeed.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtils {


  public static File getFile(String FILE_DIR,String FILE_NAME){

    //1.获取外部存储根目录下的文件夹
    File file2 = new File(Environment.getExternalStorageDirectory(), FILE_DIR);
    if(!file2.exists()){//如果文件夹不存在
        //创建文件夹
      file2.mkdirs();
    }
    //2.创建文件的全名称
    String fname = FILE_NAME+".mp4";
    Log.d("snapshot","start create file");
      //3.在指定的目录里面创建文件
      File file = new File(file2,fname);
      if(file.exists()){
        Log.d("snapshot","file is exist");
      }else{
        // A failed create is only logged, so the returned File may not exist on disk.
        try {
          file.createNewFile();
          Log.d("snapshot","createNewFile");
        } catch (IOException e) {
          e.printStackTrace();
          Log.d("snapshot","file not exist");
        }
      }
          return file;

  }

}
