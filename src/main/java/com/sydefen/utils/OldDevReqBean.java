/*
 * Holds a list of Strings in a public field, with no logic.
 */
package com.sydefen.utils;

import java.util.List;

public class OldDevReqBean {

    public List<String> list;

}
