/*
 * Wraps upload arguments for postImg. Each uploadImage overload puts biz_type into a parameter map
 * and passes a list of file paths to postImg. It returns postImg's string, or "error" when postImg
 * throws IOException. postImg as defined here returns the constant "error" for every input.
 * readFileImage loads a whole file into a byte array.
 */
package com.quanomex.Quanomex.photo.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UploadImage {

    public Timer timer ;
    private TimerTask task;

    /**
     * 上传图片的方法
     * @param biz_type 在上传前前向服务器申请返回的
     * @param fileList 表示文件路径的集合，这里可以批量上传
     * @param Url 上传路径
     * @param postStr  json字符串，也可不用，填null便可以
     */
    public String uploadImage(final String biz_type, final List<String> fileList, final String Url,final String postStr){
        // Returned unchanged if postImg throws.
        String back = "error";
        Map<String,String> param = new HashMap<String, String>();
        param.put("biz_type",biz_type);
        try {
            back = postImg(Url,fileList,param,postStr);

        } catch (IOException e) {
            Log.e("UploadImage",e.toString());
            e.printStackTrace();
        }

        return back;
    }

    /**
     * 上传图片的方法
     * @param biz_type 在上传前前向服务器申请返回的
     * @param fileName 文件路径
     * @param Url 上传路径
     * @param postStr 可以为一个json串，也可不用
     */
    public String uploadImage(final String biz_type,final String fileName,final String Url,final String postStr){
        String back = "error";
        Map<String,String> param = new HashMap<String, String>();
        param.put("biz_type",biz_type);
        // The single path goes into a one-element list so both overloads share the same postImg
        // call.
        List<String> list = new ArrayList<String>();
        list.add(fileName);

        try {
            back = postImg(Url,list,param,postStr);

        } catch (IOException e) {
            Log.e("UploadImage",e.toString());
            e.printStackTrace();
        }

        return back;
    }

    public String postImg(String actionUrl, List<String> filelist, Map<String, String> params, String postStr) throws IOException {
        return "error";
    }

    public byte[] readFileImage(String filename) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream( new FileInputStream(filename));
        // The buffer length comes from available(), the stream's estimate of bytes readable
        // without blocking.
        int len = bufferedInputStream.available();
        byte[] bytes = new byte[len];
        int r = bufferedInputStream.read(bytes);
        // A single read that returns fewer bytes than the buffer holds is treated as a failure.
        if (len != r) {
            throw new IOException("readFileImage>>>EXCEPTION");
        }
        bufferedInputStream.close();
        return bytes;
    }




}
