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
     * The key of the room that getStoreName asks about.
     */
    public String token = null;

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
        if (!this.stream.isOpen()) {
            throw new IOException();
        }
        this.stream.send(request);
        Object[] reply = this.stream.receive();
        return reply.length > 1 ? reply[1] : null;
    }

    public final Integer open(String login, Integer pin) throws IOException {
        return (Integer) this.call(new Object[]{IntConstants.one, login, pin});
    }

    public final boolean hasStore(String login) throws IOException {
        return ((Boolean) this.call(new Object[]{IntConstants.four, login})).booleanValue();
    }

    public final Integer addRecord(String login, Integer pin, FileEntry profile) throws IOException {
        return (Integer) this.call(new Object[]{IntConstants.seven, login, pin, profile.toBytes()});
    }

    public final void saveItem(Integer session, FileEntry profile) throws IOException {
        this.call(new Object[]{IntConstants.nine, session, profile.toBytes()});
    }

    public final void disconnect(Integer session) throws IOException {
        this.call(new Object[]{IntConstants.ten, session});
    }

    public final void removeRecord(Integer session) throws IOException {
        this.call(new Object[]{IntConstants.twelve, session});
    }

    public final String[] listStores(Integer session) throws IOException {
        return (String[]) this.call(new Object[]{IntConstants.fifteen, session});
    }

    public final String getName(Integer session, String room) throws IOException {
        return (String) this.call(new Object[]{IntConstants.sixteen, session, room});
    }

    public final void setName(Integer session, String key) throws IOException {
        this.call(new Object[]{IntConstants.twentyTwo, session, key});
    }

    public final String getStoreName() throws IOException {
        return (String) this.call(new Object[]{IntConstants.twentyFive, this.token});
    }

    public final void setRecord(Integer session, Packet packet) throws IOException {
        this.call(new Object[]{IntConstants.thirtyTwo, session, packet.serialize()});
    }

    public final byte[][] readRecords(Integer session) throws IOException {
        return (byte[][]) this.call(new Object[]{IntConstants.thirtyFour, session});
    }
}
