/*
 * Runs every server exchange on one worker thread. UI code posts a request through the
 * synchronized request methods, which set a state code and wake the worker. The worker runs the
 * matching do method against RemoteStub and reports back through RoomListController,
 * NameInputScreen or ServerScreen, with 0 for success and 1 for failure. The state code, the
 * commands stack and the notified flag are shared with callers under the object's monitor.
 * Incoming messages are read on the Timer's thread only while PollTask is active.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Talks to the server over a socket on a worker thread; a timer polls for incoming messages.
 */
public final class NetworkClient implements Runnable {

    /**
     * Pending request codes are 1 login, 2 sync, 8 disconnect, 16 key change and 32 message, and
     * run also handles 4. Every request method but requestSync overwrites it, so only the last
     * request made before the worker takes it survives.
     */
    private int state = 0;

    private Timer timer;

    private PollTask pollTask;

    private Thread thread;

    /**
     * Queued arguments are inserted at index 0, so the top of the stack is always the oldest
     * entry; a message adds one entry and a key change adds two.
     */
    private Stack commands = new Stack();

    private boolean notified;

    private boolean stopped;

    // The system property gotoury.server, such as socket://127.0.0.1:11000, replaces the default.
    private String serverUrl = System.getProperty("gotoury.server") != null ? System.getProperty("gotoury.server") : "socket://203.0.113.10:11000";

    private SocketConnection socket;

    public RoomListController listener = null;

    public GameMain currentGame = null;

    public ServerScreen serverScreen = null;

    public NameInputScreen statusListener = null;

    private ClientHandler handler = null;

    private RemoteStub protocol = new RemoteStub();

    private String login;

    private Integer pin;

    /**
     * Null until sign-in or registration succeeds; failures in sync, login and fetch reset it to
     * null, so the next sync or fetch signs in again.
     */
    private Integer sessionId = null;

    private String roomKey = null;

    private GameMain app;

    public String imageName = "";

    public NetworkClient(GameMain game) {
        this.app = game;
        Object[] credentials;
        // Credentials are stored as a two-element record, name then pin; any other record leaves
        // login and pin null.
        if ((credentials = this.app.storage.loadValues("login")) != null && credentials.length == 2) {
            this.login = (String) credentials[0];
            this.pin = (Integer) credentials[1];
        }
        this.stopped = false;
        this.thread = new Thread(this);
        this.thread.start();
        this.sleep();
        this.timer = new Timer();
        this.pollTask = new PollTask(this);
        // Polls every 1500 ms from the start, but PollTask begins inactive, so nothing is read
        // until the worker enables it.
        this.timer.schedule(this.pollTask, 0, 1500L);
    }

    public final synchronized void requestSync() {
        // Sync is ORed in rather than assigned, so a pending login bit stays set beside it.
        this.state |= 2;
        this.wake();
    }

    public final synchronized void requestLogin(String name) {
        this.login = name;
        this.state = 1;
        this.wake();
    }

    public final synchronized void sendMessage(String text) {
        // If an earlier message or key change is still queued, the worker handles that oldest
        // entry first, because run picks the request type from the top of the stack.
        this.commands.insertElementAt(new PackedString(text), 0);
        this.state = 32;
        this.wake();
    }

    /**
     * Commands go in at the bottom and the worker pops the oldest from the top, so the session id
     * goes in first, to be popped before the key.
     */
    public final synchronized void requestKeyChange(String key) {
        this.commands.insertElementAt(this.sessionId, 0);
        this.commands.insertElementAt(key, 0);
        this.state = 16;
        this.wake();
    }

    public final synchronized void requestDisconnect() {
        this.state = 8;
        this.wake();
        // Timer.cancel is permanent, so polling cannot restart on this client after a disconnect.
        this.timer.cancel();
    }

    /**
     * Not synchronized; it only stops future polls, and the worker turns polling back on after a
     * successful send or key change.
     */
    public final void pausePolling() {
        this.pollTask.active = false;
    }

    public final String getImagePath() {
        return new StringBuffer().append("/").append(this.imageName).append(".png").toString();
    }

    /**
     * Must run while holding this object's monitor, as notifyAll requires; every caller is a
     * synchronized request method.
     */
    private void wake() {
        this.notified = true;
        this.notifyAll();
    }

    private void sleep() {
        this.notified = false;
    }

    /**
     * Errors while opening are swallowed, so any stream not yet opened reaches attachStreams as
     * null.
     */
    private void connect() {
        InputStream in = null;
        OutputStream out = null;

        try {
            this.socket = (SocketConnection) Connector.open(this.serverUrl, Connector.READ_WRITE);
            // DELAY 0 turns off the socket's delaying of small writes, so each packet goes out at
            // once.
            this.socket.setSocketOption(SocketConnection.DELAY, 0);
            in = this.socket.openInputStream();
            out = this.socket.openOutputStream();
        } catch (Exception e) {
        }

        this.protocol.attachStreams(in, out);
    }

    /**
     * Each pass takes one request and clears it under the lock, so a request made while it is
     * handled waits for the next pass; then it waits until a request sets notified, unless
     * commands are still queued. Login and sync are tested as bits, the rest as exact values.
     */
    public final void run() {
        while (!this.stopped) {
            try {
                int request;
                synchronized (this) {
                    // A queued message or key change whose request a later one replaced is taken
                    // now, oldest first.
                    if ((this.state == 0 || this.state == 16 || this.state == 32) && !this.commands.empty()) {
                        this.state = this.commands.peek() instanceof Packet ? 32 : 16;
                    }
                    request = this.state;
                    this.state = 0;
                    this.sleep();
                }
                // Only one request runs per pass, and login is tested first, so a state holding
                // both bits 1 and 2, such as 3, runs only the login and the sync bit is cleared
                // with it.
                if ((request & 1) > 0) {
                    this.doLogin();
                } else if ((request & 2) > 0) {
                    this.doSync();
                } else if (request == 4) {
                    this.doFetchData();
                } else if (request == 16) {
                    this.doChangeKey();
                } else if (request == 32) {
                    // Polling pauses while a message is sent and resumes only when the send
                    // succeeds; a failed send is reported to the chat screen.
                    this.pollTask.active = false;
                    try {
                        this.protocol.sendPacket(this.sessionId, (Packet) this.commands.pop());
                        this.pollTask.active = true;
                    } catch (Exception e) {
                        System.out.println(e);
                        if (this.serverScreen != null) {
                            this.serverScreen.onMessages(null, 1);
                        }
                    }
                } else if (request == 8) {
                    this.doDisconnect();
                }
                synchronized (this) {
                    while (!this.notified && this.commands.empty()) {
                        this.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Builds eight random characters and hashes them into the Integer pin that register receives
     * and storage keeps.
     */
    private static Integer generateRandomPin() {
        char[] newPin = new char[8];
        for (int j = 0; j < newPin.length; ++j) {
            newPin[j] = (char) GameMain.randomRange(33, 207);
        }
        return GameMain.hashString(new String(newPin));
    }

    /**
     * Shows the loader, connects and signs in if needed, saves the profile, then passes the room
     * list to the listener with 0. On any exception it drops the session and streams and passes
     * the list with 1; that list is null unless listRooms had already returned.
     */
    private void doSync() {
        String[] response = null;

        try {
            if (this.currentGame != null) {
                this.currentGame.showLoader();
            }
            if (!this.protocol.isConnected()) {
                this.connect();
            }
            if (this.sessionId == null) {
                this.sessionId = this.protocol.signIn(this.login, this.pin);
            }
            if (this.sessionId != null) {
                this.protocol.disconnect(this.sessionId);
                this.protocol.saveProfile(this.sessionId, this.app.profile.profileData);
                response = this.protocol.listRooms(this.sessionId);
            }
            if (this.listener != null) {
                this.listener.updateRoomList(response, 0);
            }
        } catch (Exception e) {
            this.sessionId = null;
            this.protocol.attachStreams(null, null);
            if (this.listener != null) {
                this.listener.updateRoomList(response, 1);
            }
        }
    }

    /**
     * For a new name a fresh pin is made, registration returns the session, and the name and pin
     * are saved so later sign-ins can reuse them. A name already registered gets an empty string
     * with 0 and no session; a failure gets an empty string with 1.
     */
    private void doLogin() {
        if (this.currentGame != null) {
            this.currentGame.showLoader();
        }
        try {
            if (!this.protocol.isConnected()) {
                this.connect();
            }
            if (!this.protocol.isRegistered(this.login)) {
                this.app.profile.setProfileText(this.login);

                this.pin = NetworkClient.generateRandomPin();
                this.sessionId = this.protocol.register(this.login, this.pin, this.app.profile.profileData);
                this.app.storage.saveValues("login", new Object[]{this.login, this.pin});
                this.app.profile.save();

                if (this.statusListener != null) {
                    this.statusListener.onInput(this.login, 0);
                }
                return;
            }
            if (this.statusListener != null) {
                this.statusListener.onInput("", 0);
            }
        } catch (Exception e) {
            this.sessionId = null;
            if (this.statusListener != null) {
                this.statusListener.onInput("", 1);
            }
        }
    }

    /**
     * Connects and signs in if needed, then uploads the profile and saves it locally; a failure
     * drops the session and streams without notifying any screen.
     */
    private void doFetchData() {
        if (this.currentGame != null) {
            this.currentGame.showLoader();
        }
        try {
            if (!this.protocol.isConnected()) {
                this.connect();
            }
            if (this.sessionId == null) {
                this.sessionId = this.protocol.signIn(this.login, this.pin);
            }
            if (this.sessionId != null) {
                this.protocol.saveProfile(this.sessionId, this.app.profile.profileData);
                this.app.profile.save();
            }
        } catch (Exception e) {
            this.sessionId = null;
            this.protocol.attachStreams(null, null);
        }
    }

    /**
     * Pops the session id and then the key pushed by requestKeyChange, before anything can fail,
     * and polling resumes only after the new name and image are set. The chat screen gets 0 on
     * success and 1 on failure.
     */
    private void doChangeKey() {
        this.pollTask.active = false;
        Integer session = (Integer) this.commands.pop();
        String key = (String) this.commands.pop();

        try {
            if (this.currentGame != null) {
                this.currentGame.showLoader();
            }

            // Leaving uses the current session, while the key is requested with the session id
            // captured when the change was queued.
            this.protocol.leaveRoom(this.sessionId);
            this.app.profile.reset();

            this.roomKey = this.protocol.getRoomKey(session, key);
            this.protocol.roomKey = this.roomKey;
            this.protocol.enterRoom(this.sessionId, this.roomKey);
            this.imageName = this.protocol.getRoomBackground();

            this.pollTask.active = true;

            if (this.serverScreen != null) {
                this.serverScreen.onMessages(null, 0);
            }
        } catch (Exception e) {
            // Polling stays off after a failure until a later send or key change succeeds.
            if (this.serverScreen != null) {
                this.serverScreen.onMessages(null, 1);
            }
        }
    }

    /**
     * Each step runs only if the one before it succeeded; an exception skips the rest silently, so
     * the session can stay set.
     */
    private void doDisconnect() {
        this.pollTask.active = false;

        try {
            this.protocol.leaveRoom(this.sessionId);
            this.protocol.isRegistered(this.login);
            this.sessionId = null;
            this.protocol.attachStreams(null, null);
            this.socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Static accessors through which PollTask reads the session, the stub and the chat screen.
     */
    public static Integer getSessionId(NetworkClient client) {
        return client.sessionId;
    }

    public static RemoteStub getProtocol(NetworkClient client) {
        return client.protocol;
    }

    public static ServerScreen getServerScreen(NetworkClient client) {
        return client.serverScreen;
    }

    /**
     * While active, reads waiting messages for the current session and hands them to the chat
     * screen with 0; it runs on the Timer's thread, apart from the worker.
     */
    private static final class PollTask extends TimerTask {

        public boolean active;

        private final NetworkClient owner;

        PollTask(NetworkClient client) {
            this.owner = client;
            this.active = false;
        }

        public final void run() {
            if (this.active) {
                try {
                    byte[][] records = NetworkClient.getProtocol(this.owner).readMessages(NetworkClient.getSessionId(this.owner));
                    if (NetworkClient.getServerScreen(this.owner) != null) {
                        NetworkClient.getServerScreen(this.owner).onMessages(records, 0);
                    }
                } catch (Exception e) {
                    // A failed read disables polling until the worker enables it again, and the
                    // chat screen gets null with 1.
                    this.active = false;
                    if (NetworkClient.getServerScreen(this.owner) != null) {
                        NetworkClient.getServerScreen(this.owner).onMessages(null, 1);
                    }
                }
            }
        }
    }
}
