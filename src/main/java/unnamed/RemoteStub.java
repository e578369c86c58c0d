/*
 * Sends requests over one PacketStream and hands back typed results. attachStreams must run first,
 * because call rejects every request while the stream is not open. Each public method builds an
 * array with an IntConstants code first and its arguments after it, passes the array to call, and
 * casts the second element of the reply to its own return type. roomKey is shared state that
 * getRoomBackground reads instead of taking an argument.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Client side of the server's protocol. Each call sends one packet, its code followed by its
 * arguments, and reads one reply: a status, then the result.
 */
public final class RemoteStub {
    private PacketStream stream = new PacketStream();

    /**
     * The key of the room that getRoomBackground asks about.
     */
    public String roomKey = null;

    public final void attachStreams(InputStream in, OutputStream out) {
        this.stream.setStreams(in, out);
    }

    public final boolean isConnected() {
        return this.stream.isOpen();
    }

    /**
     * One request and its reply at a time, so the poll timer and the worker thread never read
     * each other's replies.
     */
    private synchronized Object call(Object[] request) throws IOException {
        // A closed or never attached stream fails here, before anything is sent.
        if (!this.stream.isOpen()) {
            throw new IOException();
        }
        this.stream.send(request);
        Object[] reply = this.stream.receive();
        // Element 0, the status, is not examined here. A reply that holds only the status yields
        // null.
        return reply.length > 1 ? reply[1] : null;
    }

    public final Integer signIn(String login, Integer pin) throws IOException {
        return (Integer) this.call(new Object[]{IntConstants.one, login, pin});
    }

    public final boolean isRegistered(String login) throws IOException {
        // The result is unboxed, so the reply must carry a Boolean in its second element.
        return ((Boolean) this.call(new Object[]{IntConstants.four, login})).booleanValue();
    }

    public final Integer register(String login, Integer pin, PlayerProfile profile) throws IOException {
        // The profile travels as PlayerProfile.toBytes builds it: the name's length byte, the
        // UTF-8 name, then the doll bytes.
        return (Integer) this.call(new Object[]{IntConstants.seven, login, pin, profile.toBytes()});
    }

    public final void saveProfile(Integer session, PlayerProfile profile) throws IOException {
        this.call(new Object[]{IntConstants.nine, session, profile.toBytes()});
    }

    public final void disconnect(Integer session) throws IOException {
        this.call(new Object[]{IntConstants.ten, session});
    }

    public final void leaveRoom(Integer session) throws IOException {
        this.call(new Object[]{IntConstants.twelve, session});
    }

    public final String[] listRooms(Integer session) throws IOException {
        return (String[]) this.call(new Object[]{IntConstants.fifteen, session});
    }

    public final String getRoomKey(Integer session, String room) throws IOException {
        // The returned key is what enterRoom takes. The tests call getRoomKey first and then
        // enterRoom with its result.
        return (String) this.call(new Object[]{IntConstants.sixteen, session, room});
    }

    public final void enterRoom(Integer session, String key) throws IOException {
        this.call(new Object[]{IntConstants.twentyTwo, session, key});
    }

    public final String getRoomBackground() throws IOException {
        // Sends whatever roomKey holds at that moment, which is null if nothing has set it.
        return (String) this.call(new Object[]{IntConstants.twentyFive, this.roomKey});
    }

    public final void sendPacket(Integer session, Packet packet) throws IOException {
        this.call(new Object[]{IntConstants.thirtyTwo, session, packet.serialize()});
    }

    public final byte[][] readMessages(Integer session) throws IOException {
        return (byte[][]) this.call(new Object[]{IntConstants.thirtyFour, session});
    }
}
