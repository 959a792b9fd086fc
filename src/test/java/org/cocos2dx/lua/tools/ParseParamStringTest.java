/*
 * Checks three things: everything after a piece's first '=' stays in its value (the URL keeps
 * "a=b"), an empty value is kept, and a string with no '=' gives null.
 */
package org.cocos2dx.lua.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

public class ParseParamStringTest {

    @Test
    public void keyValuePairsBySeparator() {
        Hashtable<String, String> expected = new Hashtable<>();
        expected.put("wareid", "1");
        expected.put("url", "http://localhost/n?a=b");
        expected.put("appuserid", "");
        assertEquals(expected, ParseParamString.parse("wareid=1;url=http://localhost/n?a=b;appuserid=", ";"));
        assertNull(ParseParamString.parse("no pair;here", ";"));
    }
}
