/*
 * Plain record pairing a transition's id and name with its interval.
 */
package com.zaldelia.sp.view.play;

public class TransInfo {
    public String transName;
    public int transId;
    public int transInterval;
}
