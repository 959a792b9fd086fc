/*
 * Splits a parameter string on a literal separator and collects its key=value pieces into a table,
 * giving null rather than an empty table when none is found.
 */
package org.cocos2dx.lua.tools;

import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * 解析Lua传来的参数串："key=value"对，以分隔符分开。
 */
public class ParseParamString {

    /**
     * @return 键值表；串中没有任何"key=value"对时返回null
     */
    public static Hashtable<String, String> parse(String strParams, String separator) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        for (String pair : strParams.split(Pattern.quote(separator))) {
            int eq = pair.indexOf('=');
            // A piece with no '=' or with an empty key is dropped; only the first '=' splits, so
            // "url=a?b=c" keeps "a?b=c" as its value.
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params.isEmpty() ? null : params;
    }
}
