/*
 * Holds three int counts and one boolean flag, all as public fields.
 */
package com.quanomex.Quanomex.worktile;

/**
 * 工作圈总数据
 */
public class RespWorkTile {

    public int dnRbCount;
    public boolean dnSetPrice;
    public int dnVaCount;
    public int dnHelpCount;
}
