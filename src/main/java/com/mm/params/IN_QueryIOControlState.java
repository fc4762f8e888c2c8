package com.mm.params;

/**
 * Input of an IO state query: nEmType picks the IO kind (1 alarm in, 2 alarm out), objects
 * receives one state struct per IO, or is null when only the count is wanted.
 */
public class IN_QueryIOControlState {
    public int nEmType;
    public Object[] objects;
}
