package com.melmerix.db.util;

/**
 * 实现该接口的方法用于更新数据库
 */
public abstract class ADBupdateStrategy implements IDBupdateStrategy {

}
