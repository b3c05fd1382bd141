package com.quanomex.Quanomex.bean.socket;

import java.io.Serializable;

/**
 * 数据传输中,与服务端需要规定统一的javabean数据格式,大部分为复杂数据类型
 */
public interface ISetDataTransPacket extends Serializable {
	 
}
