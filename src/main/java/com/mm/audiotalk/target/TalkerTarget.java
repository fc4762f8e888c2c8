package com.mm.audiotalk.target;

/**
 * Whom a talker talks to; each kind of target has its own identity value.
 */
public abstract class TalkerTarget {

    public abstract int getIdentify();
}
