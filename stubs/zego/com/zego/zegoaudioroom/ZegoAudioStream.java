// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom;

/** One published audio stream of a room member. */
public class ZegoAudioStream {
    private final String streamId;
    private final String userId;
    private final String userName;

    public ZegoAudioStream(String streamId, String userId, String userName) {
        this.streamId = streamId;
        this.userId = userId;
        this.userName = userName;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "ZegoAudioStream{" + streamId + ", " + userId + "}";
    }
}
