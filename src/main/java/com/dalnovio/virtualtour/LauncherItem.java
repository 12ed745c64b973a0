/*
 * Holds an entry's icon, name and component; only the name has a getter, and the component is a
 * public field read directly.
 */
package com.dalnovio.virtualtour;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * 一个可启动的应用入口：图标、名称和对应的 Activity 组件。
 */
public class LauncherItem {

	private Drawable icon;
	private String name;
	public ComponentName component;

	public LauncherItem(Drawable icon, String name, ComponentName component) {
		this.icon = icon;
		this.name = name;
		this.component = component;
	}

	public String getName() {
		return name;
	}
}
