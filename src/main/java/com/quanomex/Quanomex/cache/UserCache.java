/*
 * Caches users by id in memory, backed by the SQLite table user and refreshed from the server's
 * dngetotherinfo endpoint. It also keeps the ids of followed users. One shared instance is created
 * on the first getInstance() call. getUser reads the map, then the database on a miss. It then
 * starts a network fetch whose result replaces the map entry through addUser and goes to
 * deleteAndSaveToDB. followList is filled by initUserFollow, and every followType here is derived
 * from whether it contains the user's id. Until that list arrives, every status reads 0.
 */
package com.quanomex.Quanomex.cache;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.bean.RespFollowUserIdList;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqUserCard;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class UserCache {
    private static UserCache cache;

    private final String TAG = getClass().getSimpleName();

    /**
     * Keyed by user id. Once an id is present, even as a blank bean, getUser does not query the
     * database or the network for it again.
     */
    private Map<Integer, UserBean> cacheMaps = new HashMap<>();

    public List<Integer> followList = new ArrayList<>();

    public static UserCache getInstance() {
        if (cache == null) cache = new UserCache();
        return cache;
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户ID
     * @return 用户对象
     */
    public UserBean getUser(int userId) {
        UserBean bean = cacheMaps.get(userId);
        if (bean == null) {
            // For userId 42 this yields select * from `user` where id=42.
            String sql = String.format("select * from `%s` where %s=%s", "user", "id", userId);
            Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
            // With no row, this blank bean is cached and returned; its dnUserId stays -1, which callers
            // read as a miss, so they take the id they asked for from their own argument.
            bean = new UserBean();
            if (cursor.moveToNext()) {
                bean = new UserBean(cursor);
                bean.dnUserId = userId;
            }
            cursor.close();
            cacheMaps.put(userId, bean);

            // The fetch is asynchronous, so this call returns the local bean. When the reply
            // arrives, addUser puts a new object in the map, and a caller still holding this bean
            // keeps the old data.
            getUserByNetwork(userId);
        }
        return bean;
    }

    /**
     * 更新用户数据
     */
    public void getUserByNetwork(int userId) {
        ReqUserCard req = new ReqUserCard();
        req.otherUserId = userId;
        // Requires a logged-in AppConfig.userBean, because the token and user id are read from it.
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    UserBean bean = trans.toJavaObj(UserBean.class).updateFromInfo();
                    // Follow state comes from the local followList rather than the server reply,
                    // so it reflects any addFollow and deleteFollow calls made so far.
                    bean.followType = followList.contains(bean.dnUserId) ? 1 : 0;
                    addUser(bean).deleteAndSaveToDB();


                }
            }
        });
    }

    /**
     * 更新用户数据
     */
    public void getUserByNetwork(final int userId, final Handler handler) {
        ReqUserCard req = new ReqUserCard();
        req.otherUserId = userId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo", new TransToJson(req), new StringCallback(handler) {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Reports through mCallbackHandler: what is 1 and obj is the user id when the
                // server accepts, and what is 0 on rejection or on a request error.
                Message msg = new Message();
                if (trans.isOk()) {
                    UserBean bean = trans.toJavaObj(UserBean.class).updateFromInfo();
                    bean.followType = followList.contains(bean.dnUserId) ? 1 : 0;
                    addUser(bean).deleteAndSaveToDB();

                    msg.what = 1;
                    msg.obj = bean.dnUserId;
                } else {
                    msg.what = 0;
                }
                mCallbackHandler.sendMessage(msg);
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Message msg = new Message();
                msg.what = 0;
                mCallbackHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 添加到本地
     *
     * @param user 用户对象
     */
    public UserBean addUser(UserBean user) {
        // Replaces any entry under the same id. It returns the same bean so the call can chain, as
        // in addUser(bean).deleteAndSaveToDB().
        cacheMaps.remove(user.dnUserId);
        cacheMaps.put(user.dnUserId, user);
        return user;
    }

    /**
     * 初始化关注列表
     */
    public void initUserFollow() {
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/followlist", new TransToJson(new ReqBase()),
                new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            RespFollowUserIdList resp = trans.toJavaObj(RespFollowUserIdList.class);
                            // Replaces the whole list with the server's, discarding any local
                            // addFollow or deleteFollow changes made before the reply.
                            followList = resp.dnMyFollowList;
                        }
                    }
                });
    }

    /**
     * 是否已经关注
     *
     * @return 1为关注  0为未关注
     */
    public int getFollowStatus(UserBean user) {
        // Also writes the result into the bean's followType.
        user.followType = followList.contains(user.dnUserId) ? 1 : 0;
        return user.followType;
    }

    public int getFollowStatus(int usrId) {
        return followList.contains(usrId) ? 1 : 0;
    }

    /**
     * 取消关注
     */
    public void deleteFollow(int userId) {
        // Integer.valueOf selects List.remove(Object), so the id is removed as a value and not as
        // an index. With duplicates, only the first occurrence is removed.
        followList.remove(Integer.valueOf(userId));
    }

    /**
     * 关注
     */
    public void addFollow(int userId) {
        // Duplicates are not checked, so adding the same id twice makes it appear twice in
        // getFollowList.
        followList.add(userId);
    }

    /**
     * 关注列表
     */
    public String getFollowList() {
        // Joins the ids with commas and no trailing comma. For example, [3, 7, 9] gives "3,7,9",
        // and an empty list gives "".
        String res = "";

        // 拼接字符串
        for (int i = 0; i < followList.size(); i++) {
            if (i < followList.size() - 1) {
                res += String.valueOf(followList.get(i)) + ",";
            } else {
                res += String.valueOf(followList.get(i));
            }
        }
        return res;
    }
}
