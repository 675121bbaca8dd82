package com.common.android.event;

/**
 * 所有事件的标记接口
 */

public interface Event {
}
