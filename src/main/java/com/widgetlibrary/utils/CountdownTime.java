package com.widgetlibrary.utils;

/**
 * 倒计时（只作为字段类型被引用，没有调用）
 */
public class CountdownTime {
}
