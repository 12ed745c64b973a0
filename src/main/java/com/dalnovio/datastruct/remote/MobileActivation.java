/*
 * Has no fields, so a serialized instance carries only its class identity.
 */
package com.dalnovio.datastruct.remote;

import java.io.Serializable;

/**
 * 设备激活记录（保存为 MobileActivation.dat，存在即已激活）
 */
public class MobileActivation implements Serializable {

	private static final long serialVersionUID = 1L;

}
