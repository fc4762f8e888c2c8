/*
 * Holds a Messages record together with a channel name string through plain getters and setters,
 * with no validation of either value.
 */
package com.mm.android.direct.alarm.eventmanager;

import com.mm.db.Messages;

public class MessageBean
{
    
    private Messages mMessage;
    
    private String mChannelName;
    
    public Messages getmMessage()
    {
        return mMessage;
    }
    
    public void setmMessage(Messages mMessage)
    {
        this.mMessage = mMessage;
    }
    
    public String getmChannelName()
    {
        return mChannelName;
    }
    
    public void setmChannelName(String mChannelName)
    {
        this.mChannelName = mChannelName;
    }
}
