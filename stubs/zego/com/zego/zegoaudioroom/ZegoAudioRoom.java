// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoaudioroom.callback.ZegoCustomCommandDelegate;
import com.zego.zegoaudioroom.callback.ZegoRoomMessageDelegate;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client of a real-time audio room. Rooms are kept in a process-wide registry, so several
 * instances that log into the same room id see each other: members, published streams, room
 * messages and custom commands. Every callback is posted to the main looper; a callback meant for
 * a client that has left the room by then is dropped. No audio is captured or played, so sound
 * levels are 0.
 */
public class ZegoAudioRoom {
    /** Error code reported when a message or command is sent outside a room. */
    public static final int ERROR_NOT_IN_ROOM = 1;
    /** onUserUpdate updateType: the full member list (to a client that just logged in). */
    public static final int USER_UPDATE_TOTAL = 1;
    /** onUserUpdate updateType: a change (to the clients already in the room). */
    public static final int USER_UPDATE_INCREASE = 2;
    private static final int FLAG_JOINED = 1;
    private static final int FLAG_LEFT = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** room id to the clients logged into it; also the lock for all room state. */
    private static final Map<String, List<ZegoAudioRoom>> ROOMS = new HashMap<>();
    private static String currentUserId = "";
    private static String currentUserName = "";
    private static int streamCounter = 0;
    private static long messageCounter = 0;

    private final String userId;
    private final String userName;
    private final ZegoLiveRoom liveRoom = new ZegoLiveRoom();
    private boolean manualPublish;
    private boolean userStateUpdate;
    private ZegoAudioAVEngineDelegate engineDelegate;
    private ZegoAudioLiveEventDelegate liveEventDelegate;
    private ZegoAudioRoomDelegate roomDelegate;
    private ZegoAudioLivePublisherDelegate publisherDelegate;
    /** The room this client is in, or null. */
    private String roomId;
    /** The stream this client publishes, or null. */
    private ZegoAudioStream stream;

    /** The client takes the user last given to setUser. */
    public ZegoAudioRoom() {
        synchronized (ROOMS) {
            this.userId = currentUserId;
            this.userName = currentUserName;
        }
    }

    public static String version() {
        return "stand-in";
    }

    public static void setUser(String userId, String userName) {
        synchronized (ROOMS) {
            currentUserId = userId;
            currentUserName = userName;
        }
    }

    public static void setUseTestEnv(boolean useTestEnv) {
    }

    public static void setVerbose(boolean verbose) {
    }

    public static void setBusinessType(int type) {
    }

    public void setManualPublish(boolean manualPublish) {
        this.manualPublish = manualPublish;
    }

    public boolean initWithAppId(long appId, byte[] signKey, Context context) {
        return true;
    }

    /** When on, onUserUpdate reports members joining and leaving. */
    public void setUserStateUpdate(boolean userStateUpdate) {
        this.userStateUpdate = userStateUpdate;
    }

    public void setAudioAVEngineDelegate(ZegoAudioAVEngineDelegate delegate) {
        this.engineDelegate = delegate;
    }

    public void setAudioLiveEventDelegate(ZegoAudioLiveEventDelegate delegate) {
        this.liveEventDelegate = delegate;
    }

    public void setAudioRoomDelegate(ZegoAudioRoomDelegate delegate) {
        this.roomDelegate = delegate;
    }

    public void setAudioPublisherDelegate(ZegoAudioLivePublisherDelegate delegate) {
        this.publisherDelegate = delegate;
    }

    public ZegoLiveRoom getLiveRoomInstance() {
        return liveRoom;
    }

    /** No audio is played, so every stream is silent. */
    public float getSoundLevelOfStream(String streamId) {
        return 0f;
    }

    /** Leaves any room and drops the delegates. */
    public void unInit() {
        logoutRoom();
        engineDelegate = null;
        liveEventDelegate = null;
        roomDelegate = null;
        publisherDelegate = null;
    }

    /**
     * Joins the room at once and reports onLoginCompletion(0); then this client gets the members
     * already there (onUserUpdate) and their streams (onStreamUpdate ADD), and they get this
     * client as a new member.
     */
    public boolean loginRoom(final String roomId, final ZegoLoginAudioRoomCallback callback) {
        if (roomId == null || roomId.isEmpty()) {
            return false;
        }
        synchronized (ROOMS) {
            if (this.roomId != null) {
                leaveLocked();
            }
            List<ZegoAudioRoom> members = ROOMS.get(roomId);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(roomId, members);
            }
            final List<ZegoUserState> present = new ArrayList<>();
            final List<ZegoAudioStream> streams = new ArrayList<>();
            for (ZegoAudioRoom other : members) {
                present.add(new ZegoUserState(other.userId, other.userName, FLAG_JOINED));
                if (other.stream != null) {
                    streams.add(other.stream);
                }
            }
            members.add(this);
            this.roomId = roomId;

            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (engineDelegate != null) {
                        engineDelegate.onAVEngineStart();
                    }
                    if (callback != null) {
                        callback.onLoginCompletion(0);
                    }
                }
            });
            final ZegoAudioRoom self = this;
            if (userStateUpdate && !present.isEmpty()) {
                deliver(self, roomId, new Runnable() {
                    @Override
                    public void run() {
                        if (roomDelegate != null) {
                            roomDelegate.onUserUpdate(
                                    present.toArray(new ZegoUserState[0]), USER_UPDATE_TOTAL);
                        }
                    }
                });
            }
            for (final ZegoAudioStream s : streams) {
                deliver(self, roomId, new Runnable() {
                    @Override
                    public void run() {
                        if (roomDelegate != null) {
                            roomDelegate.onStreamUpdate(ZegoAudioStreamType.ZEGO_AUDIO_STREAM_ADD, s);
                        }
                    }
                });
            }
            notifyUserLocked(FLAG_JOINED);
        }
        return true;
    }

    /** Stops publishing, leaves the room and tells the other members. */
    public boolean logoutRoom() {
        synchronized (ROOMS) {
            if (roomId == null) {
                return false;
            }
            leaveLocked();
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (engineDelegate != null) {
                    engineDelegate.onAVEngineStop();
                }
            }
        });
        return true;
    }

    /**
     * Publishes this client's stream: onPublishStateUpdate(0, streamId) here and onStreamUpdate
     * ADD for the other members. False outside a room; true if already publishing.
     */
    public boolean startPublish() {
        synchronized (ROOMS) {
            if (roomId == null) {
                return false;
            }
            if (stream != null) {
                return true;
            }
            streamCounter++;
            final ZegoAudioStream s = new ZegoAudioStream(
                    "s-" + userId + "-" + streamCounter, userId, userName);
            stream = s;
            deliver(this, roomId, new Runnable() {
                @Override
                public void run() {
                    if (publisherDelegate != null) {
                        publisherDelegate.onPublishStateUpdate(0, s.getStreamId(), new HashMap<String, Object>());
                    }
                }
            });
            notifyStreamLocked(ZegoAudioStreamType.ZEGO_AUDIO_STREAM_ADD, s);
        }
        return true;
    }

    /** Stops this client's stream: the other members get onStreamUpdate DELETE. */
    public boolean stopPublish() {
        synchronized (ROOMS) {
            if (stream == null) {
                return false;
            }
            ZegoAudioStream s = stream;
            stream = null;
            notifyStreamLocked(ZegoAudioStreamType.ZEGO_AUDIO_STREAM_DELETE, s);
        }
        return true;
    }

    /**
     * Hands the message to the other members (onRecvRoomMessage) and reports it sent to the
     * delegate; outside a room the delegate gets ERROR_NOT_IN_ROOM.
     */
    public boolean sendRoomMessage(int type, int category, String content,
                                   final ZegoRoomMessageDelegate delegate) {
        synchronized (ROOMS) {
            if (roomId == null) {
                reportMessage(delegate, ERROR_NOT_IN_ROOM, null, 0);
                return false;
            }
            messageCounter++;
            final ZegoRoomMessage message = new ZegoRoomMessage();
            message.fromUserID = userId;
            message.fromUserName = userName;
            message.content = content;
            message.messageType = type;
            message.messageCategory = category;
            message.messageID = messageCounter;
            final String room = roomId;
            for (final ZegoAudioRoom other : ROOMS.get(room)) {
                if (other == this) {
                    continue;
                }
                deliver(other, room, new Runnable() {
                    @Override
                    public void run() {
                        if (other.roomDelegate != null) {
                            other.roomDelegate.onRecvRoomMessage(room, new ZegoRoomMessage[]{message});
                        }
                    }
                });
            }
            reportMessage(delegate, 0, room, message.messageID);
        }
        return true;
    }

    /**
     * Hands the command to the listed members of this room (onRecvCustomCommand) and reports it
     * sent to the delegate; outside a room the delegate gets ERROR_NOT_IN_ROOM.
     */
    public boolean sendCustomCommand(ZegoUser[] members, final String content,
                                     final ZegoCustomCommandDelegate delegate) {
        synchronized (ROOMS) {
            if (roomId == null) {
                reportCommand(delegate, ERROR_NOT_IN_ROOM, null);
                return false;
            }
            final String room = roomId;
            for (final ZegoAudioRoom other : ROOMS.get(room)) {
                if (other == this || !listed(members, other.userId)) {
                    continue;
                }
                deliver(other, room, new Runnable() {
                    @Override
                    public void run() {
                        if (other.roomDelegate != null) {
                            other.roomDelegate.onRecvCustomCommand(userId, userName, content, room);
                        }
                    }
                });
            }
            reportCommand(delegate, 0, room);
        }
        return true;
    }

    private static boolean listed(ZegoUser[] members, String userId) {
        if (members == null) {
            return false;
        }
        for (ZegoUser user : members) {
            if (user != null && userId.equals(user.userID)) {
                return true;
            }
        }
        return false;
    }

    private static void reportMessage(final ZegoRoomMessageDelegate delegate, final int code,
                                      final String roomId, final long messageId) {
        if (delegate == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                delegate.onSendRoomMessage(code, roomId, messageId);
            }
        });
    }

    private static void reportCommand(final ZegoCustomCommandDelegate delegate, final int code,
                                      final String roomId) {
        if (delegate == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                delegate.onSendCustomCommand(code, roomId);
            }
        });
    }

    /** Runs task on the main looper if target is still in room by then. */
    private static void deliver(final ZegoAudioRoom target, final String room, final Runnable task) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                boolean inRoom;
                synchronized (ROOMS) {
                    inRoom = room.equals(target.roomId);
                }
                if (inRoom) {
                    task.run();
                }
            }
        });
    }

    /** Called with ROOMS held: drops the stream, leaves the room and tells the others. */
    private void leaveLocked() {
        if (stream != null) {
            ZegoAudioStream s = stream;
            stream = null;
            notifyStreamLocked(ZegoAudioStreamType.ZEGO_AUDIO_STREAM_DELETE, s);
        }
        notifyUserLocked(FLAG_LEFT);
        List<ZegoAudioRoom> members = ROOMS.get(roomId);
        if (members != null) {
            members.remove(this);
            if (members.isEmpty()) {
                ROOMS.remove(roomId);
            }
        }
        roomId = null;
    }

    /** Called with ROOMS held: tells the other members this client joined or left. */
    private void notifyUserLocked(int flag) {
        final String room = roomId;
        final ZegoUserState state = new ZegoUserState(userId, userName, flag);
        for (final ZegoAudioRoom other : ROOMS.get(room)) {
            if (other == this || !other.userStateUpdate) {
                continue;
            }
            deliver(other, room, new Runnable() {
                @Override
                public void run() {
                    if (other.roomDelegate != null) {
                        other.roomDelegate.onUserUpdate(new ZegoUserState[]{state}, USER_UPDATE_INCREASE);
                    }
                }
            });
        }
    }

    /** Called with ROOMS held: tells the other members about this client's stream. */
    private void notifyStreamLocked(final ZegoAudioStreamType type, final ZegoAudioStream s) {
        final String room = roomId;
        for (final ZegoAudioRoom other : ROOMS.get(room)) {
            if (other == this) {
                continue;
            }
            deliver(other, room, new Runnable() {
                @Override
                public void run() {
                    if (other.roomDelegate != null) {
                        other.roomDelegate.onStreamUpdate(type, s);
                    }
                }
            });
        }
    }
}
