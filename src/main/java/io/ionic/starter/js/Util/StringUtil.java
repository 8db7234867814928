package io.ionic.starter.js.Util;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static final String Empty = "";

    /**
     * 判断一个字符串是否为空
     *
     * @param str 要判断的字符串
     * @return true：字符串为空 false：字符串不为空
     */
    public static boolean  isNullOrEmpty(String str) {
        // A string of only whitespace is not treated as empty.
        return str == null || str.equals("");
    }
}
