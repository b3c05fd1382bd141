package com.quanomex.Quanomex.utils;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.GlobalConfigBean;
import com.gardeno.io.SQLiteUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Background thread that deletes chat messages once their configured lifetime has passed, checking
 * every 5 seconds.
 */
public class RemThread extends Thread
{
    /**
     * Maps a message mark to its start time in epoch milliseconds; the concurrent map lets add and
     * remove run while run iterates.
     */
    private static Map<String, Long> data = new ConcurrentHashMap<>();

    private static RemThread instance;

    private Handler mHandler;

    private RemThread()
    {}

    public static RemThread getInstance()
    {
        if (instance == null)
        {
            instance = new RemThread();
        }
        return instance;
    }

    public static void init()
    {
        // Call once; starting the same Thread a second time throws IllegalThreadStateException.
        getInstance().start();
    }


    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                for (Map.Entry<String, Long> entry : data.entrySet())
                {
                    String id = entry.getKey();
                    long time = entry.getValue();
                    long now = System.currentTimeMillis();
                    // The configured lifetime is in seconds, e.g. 30 means 30000 ms.
                    if (now - time >= GlobalConfigBean.getCacheRem_msg_after_time() * 1000)
                    {

                        // The row is deleted before the broadcast, so receivers of
                        // "com.quanomex.remove" find it gone, and only then does the mark leave the
                        // map.
                        deleteMsgToDB(id);
                        Intent intent = new Intent("com.quanomex.remove");
                        intent.putExtra("intent_mark", id);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                        remove(id);
                    }
                }
                Thread.sleep(5000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * A repeated id keeps its first time, so re-adding does not restart its timer.
     */
    public void add(String id, long time)
    {
        if (!data.containsKey(id))
        {
            data.put(id, time);
        }
    }

    public void remove(String id)
    {
        data.remove(id);
    }

    /**
     * Deletes every pending message at once, without waiting for its lifetime.
     */
    public void destory()
    {
        if (data.size() > 0)
        {
            for (Map.Entry<String, Long> entry : data.entrySet())
            {
                String id = entry.getKey();
                deleteMsgToDB(id);
            }
        }
        data.clear();
        instance.interrupt();
        instance = null;
    }

    private void deleteMsgToDB(String mark)
    {
        // 转义单引号，避免拼接出错误的 SQL
        String sql = "delete from chat_msg where mark LIKE '" + mark.replace("'", "''") + "'";
        SQLiteUtil.getInstance().execSQL(sql);
    }
}
