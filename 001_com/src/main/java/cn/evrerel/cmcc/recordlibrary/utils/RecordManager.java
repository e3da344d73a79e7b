/*
 * Declares RecordManager, a public class with no fields or methods.
 */
package cn.evrerel.cmcc.recordlibrary.utils;

public class RecordManager {
}
