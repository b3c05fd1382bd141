/*
 * Base class for outgoing request objects. The constructor copies the login token and user id from
 * the logged-in user. md5GetSignString turns the object's simple-typed fields into a signature.
 * Signing reflects over public fields, including inherited ones, and over the subclass's declared
 * fields. It keeps those whose exact type is in classMap, sorts them by name and joins them as
 * name=value pairs with '&'. It then URL-encodes the whole string and passes it to
 * DNEncryption.stringMD5. A subclass adds signed parameters just by declaring such fields.
 */
package com.quanomex.Quanomex.bean.base;

import android.util.Log;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.utils.DNEncryption;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ReqBase {

    public String dnToken;// 登陆token

    public int dnUserId;//用户id

    /**
     * With no logged-in user, the token stays null and the id stays 0, so the signature records
     * them as dnToken= and dnUserId=0.
     */
    public ReqBase() {
        if (AppConfig.userBean != null) {
            this.dnToken = AppConfig.userBean.dnToken;
            this.dnUserId = AppConfig.userBean.dnUserId;
        }
    }

    public String getDnToken() {
        return dnToken;
    }

    public void setDnToken(String dnToken) {
        this.dnToken = dnToken;
    }

    public int getDnUserId() {
        return dnUserId;
    }

    public void setDnUserId(int dnUserId) {
        this.dnUserId = dnUserId;
    }


    public String md5GetSignString() {// 获取md5签名数据
        return reqDataGetSign();
    }


    /**
     * The TreeMap sorts keys in String order. Example: dnPage=1, dnPageSize=10, dnToken="ab" and
     * dnUserId=7 join as dnPage=1&dnPageSize=10&dnToken=ab&dnUserId=7, which is then encoded and
     * hashed.
     */
    private String reqDataGetSign() {
        // 自动生成sign
        Class<?> c = this.getClass();
        Object baseType;
        // 有序一个map集合
        Map<String, Object> map = new TreeMap<String, Object>(); // 字段参数名称值
        StringBuffer buffer = new StringBuffer();
        try {
            // 公有字段（含父类）
            Field[] f = c.getFields();
            for (Field ff : f) {
                ff.setAccessible(true);
                baseType = ff.get(this);
                // A name already in the map is not replaced, so a field that hides an inherited
                // one of the same name yields one entry. Only fields whose modifier bits equal
                // exactly private are skipped, and a null value signs as an empty string.
                if (isBaseType(ff) && !map.containsKey(ff.getName())
                        && ff.getModifiers() != Modifier.PRIVATE) {
                    map.put(ff.getName(), baseType == null ? "" : baseType);
                }
            }

            // 本身的类变量
            Field[] fields = c.getDeclaredFields();
            for (Field ff : fields) {
                ff.setAccessible(true);
                baseType = ff.get(this);
                if (isBaseType(ff) && !map.containsKey(ff.getName())
                        && ff.getModifiers() != Modifier.PRIVATE) {
                    map.put(ff.getName(), baseType == null ? "" : baseType);
                }
            }
            int size = map.size();
            // size counts down so that '&' follows every pair except the last. An empty map leaves
            // the buffer empty, and that empty string is still hashed.
            for (Map.Entry<String, Object> mapEntry : map.entrySet()) {
                buffer.append(mapEntry.getKey()).append("=")
                        .append(mapEntry.getValue());
                if (size > 1) {
                    buffer.append("&");
                }
                size--;
            }
        } catch (Exception exception) {
            // A reflection failure is only logged, and signing continues with whatever pairs were
            // already appended.
            exception.printStackTrace();
        }
        String signStr = null;
        try {
            // The joined string is encoded as a whole, so every '=' becomes %3D and every '&'
            // becomes %26 before hashing.
            signStr = DNEncryption.stringMD5(URLEncoder.encode(buffer.toString(), "utf-8"));

            Log.i("加密", "=======MD5值===========" + signStr +
                            "==========" + getClass().getSimpleName()
            );


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding fails, the result is an empty signature rather than null.
        return (signStr == null ? "" : signStr);
    }


    /**
     * These are the exact field types that take part in signing. Types such as char, short, lists
     * or nested beans are never signed.
     */
    private static Set<Class<?>> classMap = new HashSet<Class<?>>();

    static {
        classMap.add(int.class);
        classMap.add(Integer.class);
        classMap.add(double.class);
        classMap.add(Double.class);
        classMap.add(float.class);
        classMap.add(Float.class);
        classMap.add(byte.class);
        classMap.add(Byte.class);
        classMap.add(String.class);
        classMap.add(long.class);
        classMap.add(Long.class);
        classMap.add(boolean.class);
        classMap.add(Boolean.class);
    }

    private boolean isBaseType(Field field) {
        return classMap.contains(field.getType());
    }

}
