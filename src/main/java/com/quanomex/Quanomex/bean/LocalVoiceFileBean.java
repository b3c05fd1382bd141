package com.quanomex.Quanomex.bean;

/**
 * fileName is filePath without its directory part. Keep the two in step.
 */
public class LocalVoiceFileBean {
    
    public int id;
    // “对方”的身份
    public int otherIdentity;
    // 我的身份
    public int myIdentity;
    // 对话的 peer
    public int withWho;
    public long time;
    // 不带路径的文件名
    public String fileName;
    // 带路径的文件名
    public String filePath;
    // 语音时长
    public long length;
}
