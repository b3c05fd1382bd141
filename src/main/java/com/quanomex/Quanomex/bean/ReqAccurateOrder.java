package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqAccurateOrder extends ReqBase {

    /**
     * 服务类型 1 倾述 2 解压
     */
    public int dnServiceType;


    /**
     * 用户自叙情绪状态 1 行佳 2 萧条 3感伤 4 闷闷平 5美滋滋
     */
    public int dnEmoState;

    /**
     * 无聊 1 有聊 2 超聊 3
     */
    public int dnBoring;

    /**
     * 土豪级 1 实惠级 2 忍等级 3
     */
    public int dnDeposit;


    /**
     * 男 0 女 1 不限 2
     */
    public int dnSex;

    /**
     * 1渴望安静与独处 或是 2渴望倾诉与被倾听
     */
    public int dnAskedHelp;

    /**
     * 时间段
     */
    public int dnEmoStTime;


    /**
     * 用户描述
     */
    public String dnDesc;


    /**
     * These stay 0 unless set, unlike ReqCreateReserve, which fills them on construction.
     */
    public int dnMyIdentity;
    public int dnAgainstIdentity;
}
