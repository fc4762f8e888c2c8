package com.mm.params;

/**
 * Asks whether the device user nUserName holds the right named right (e.g. "Replay_01").
 */
public class IN_QueryRights {
    public String nUserName;
    public String right;
}
