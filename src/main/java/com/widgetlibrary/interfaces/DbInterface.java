/*
 * Key-value operations over strings: insert, delete, update and look up a value by its key.
 */
package com.widgetlibrary.interfaces;

/**
 * 键值存储的数据库操作
 */
public interface DbInterface {

    void insertValue(String key, String value);

    void deleteValue(String key);

    void updateValue(String key, String value);

    String searchValue(String key);
}
