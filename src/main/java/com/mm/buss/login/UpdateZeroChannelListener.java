package com.mm.buss.login;

/**
 * Told when the zero channels of a device have been written again.
 */
public interface UpdateZeroChannelListener {
}
