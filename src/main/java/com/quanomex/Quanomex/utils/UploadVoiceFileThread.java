package com.quanomex.Quanomex.utils;

import android.util.Log;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.bean.LocalVoiceFileBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.ReqSaveVoiceFile;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

/**
 * Background thread that uploads queued recordings through QiNiuUtils, records the URL on the
 * server, then deletes the local recorder row.
 */
public class UploadVoiceFileThread extends Thread
{
    /**
     * Shared by all instances; copy-on-write lets upload callbacks remove entries while other
     * threads add.
     */
    private static List<LocalVoiceFileBean> files = new CopyOnWriteArrayList<>();
    private static UploadVoiceFileThread instance;
    /**
     * Count of entries not yet handed to an upload; run reads files[size - 1] and counts down, so
     * the newest entries go first. remove does not change it.
     */
    private int size = files.size();

    private UploadVoiceFileThread()
    {
    }

    public static UploadVoiceFileThread getInstance()
    {
        if (instance == null)
        {
            instance = new UploadVoiceFileThread();
        }
        // Logged on every call, not only when the instance is created.
        Log.i("UploadVoiceFileThread", "录音上传线程已启动");
        return instance;
    }

    @Override
    public void run()
    {
        super.run();
        while (true)
        {

            // At most one upload starts per second.
            if (size > 0)
            {
                final LocalVoiceFileBean bean = files.get(size - 1);
                String fileName = bean.fileName;


                // The ".wav" suffix is stripped from bean itself, so the name later saved to the
                // server lacks it too, e.g. "a.wav" becomes "a".
                if (fileName.contains(".wav"))
                {
                    fileName = fileName.replace(".wav", "");
                    bean.fileName = fileName;
                }
                QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, bean.filePath, fileName, true), new QiNiuUtils.OnTokenHandler()
                {
                    @Override
                    public void onResult(String token, final QiNiuUtils instance)
                    {
                        instance.upload(new QiNiuUtils.OnUploadHandler()
                        {
                            @Override
                            public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance)
                            {
                                // On a failed upload or token error nothing happens; the entry
                                // stays in files but size has already passed it, so this loop does
                                // not retry it.
                                if (status)
                                {
                                    saveToServer(bean, url);
                                    Log.i("UploadVoiceFileThread", "录音上传成功");
                                }
                            }

                            @Override
                            public void onError(int requestCode)
                            {

                            }
                        });
                    }

                    @Override
                    public void onTokenError()
                    {

                    }
                });
                // Decremented as soon as the request is sent, not when it finishes, so uploads can
                // overlap.
                size--;
            }
            try
            {
                Log.i("UploadVoiceFileThread", "Thread is running");
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void add(LocalVoiceFileBean fileBean)
    {
        files.add(fileBean);
        size++;
    }

    public void add(int i, LocalVoiceFileBean fileBean)
    {
        files.add(i, fileBean);
        size++;
    }

    public void remove(LocalVoiceFileBean fileBean)
    {
        files.remove(fileBean);
    }

    public void remove(int i)
    {
        files.remove(i);
    }

    public void destory()
    {
        instance.interrupt();
        instance = null;
    }

    /**
     * size grows by list.size(), so those entries are picked up last-first on the next loops.
     */
    public void addALl(List<LocalVoiceFileBean> list)
    {
        files.addAll(list);
        size += list.size();
    }

    private void saveToServer(final LocalVoiceFileBean bean, String url)
    {
        // Leaves the in-memory list before the server call; the recorder row is deleted only when
        // the server answers OK.
        remove(bean);
        ReqSaveVoiceFile reqSaveVoiceFile = new ReqSaveVoiceFile();
        reqSaveVoiceFile.dnAgainst = bean.otherIdentity;
        reqSaveVoiceFile.dnMy = bean.myIdentity;
        reqSaveVoiceFile.dnAudioName = bean.fileName;
        reqSaveVoiceFile.dnConsumerId = bean.withWho;
        reqSaveVoiceFile.dnUrl = url;
        reqSaveVoiceFile.dnAudioLen = bean.length;
        reqSaveVoiceFile.dnTime = bean.time;
        TransToJson transToJson = new TransToJson(reqSaveVoiceFile);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "recaudiosave", transToJson, new StringCallback()
        {
            @Override
            public void onSuccessL(String response, RespTrans respTrans, int requestCode, Response resp)
            {
                if (respTrans.isOk())
                {
                    String sql = "delete from recorder where id=" + bean.id;
                    SQLiteUtil.getInstance().execSQL(sql);
                    Log.i("UploadVoiceFileThread", "录音保存成功");
                }
            }
        });
    }
}
