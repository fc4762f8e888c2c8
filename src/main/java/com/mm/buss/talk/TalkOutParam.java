package com.mm.buss.talk;

/**
 * Why a talk failed: with result -3 the device's (login) error, else the talker's code (1 failed,
 * 2 not supported, 3 audio format not supported, 4 a talk is already open).
 */
public class TalkOutParam {
    public int errorCode;
}
