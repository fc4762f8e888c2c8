/*
 * Bundles what one playback window needs: a result code, the window index, the logged-in device
 * and channel, the record files found, and the playback and record type codes.
 */
package com.mm.android.direct.door.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.db.Channel;
import com.mm.db.Device;

import java.util.List;

//回放多窗口显示
public class PlaybackCameras
{
    public int     mResult; //返回
    public int     mWindowIndex; //显示窗口位置
    public Device  mLoginDevice;
    public Channel mChannel;
    public List<NET_RECORDFILE_INFO> mRecorsFiles; //回放文件列表
    public int mPlaybackType; //回放类型
    public int mRecordType; //回放录像类型
    /**
     * Stores the list reference as given, so later changes to the caller's list show here.
     */
    public PlaybackCameras(int result,int windowIndex,Device loginDevice,Channel channel,List<NET_RECORDFILE_INFO> recorsFiles, int playbackType, int recordType){
        this.mResult = result;
        this.mWindowIndex = windowIndex;
        this.mLoginDevice = loginDevice;
        this.mChannel = channel;
        this.mRecorsFiles = recorsFiles;
        this.mPlaybackType = playbackType;
        this.mRecordType = recordType;
    }
}
