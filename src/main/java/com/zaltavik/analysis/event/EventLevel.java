/*
 * Three event priorities, each holding its number 3, 2 or 1 in a private level field.
 */
package com.zaltavik.analysis.event;

public enum EventLevel {

	/**
	 * 事件级别：高
	 */
	ALYEventLevel_High_Prority(3),

	/**
	 * 事件级别：中
	 */
	ALYEventLevel_Mid_Prority(2),

	/**
	 * 事件级别：低
	 */
	ALYEventLevel_Low_Prority(1)
	;

	private EventLevel(int level) {
		this.level = level;
	}

	private int level = 0;
}
