// A stand-in for the game's server, which can't be had: it keeps its accounts, sessions and rooms
// in memory and answers RemoteStub's calls on 127.0.0.1.

package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.IntConstants;
import unnamed.MessageCodec;
import unnamed.Protocol;

/**
 * Usage: GameServerStub PORT [ROOM:BACKGROUND ...]. Each room is a name and the name of its
 * background image; with none, the room list is empty.
 */
public final class GameServerStub implements Runnable
{
	private static final class Account
	{
		String login;
		Integer pin;
		byte[] profile;
	}

	private static final class Session
	{
		Integer id;
		Account account;
		String[] room;
		Vector records = new Vector();
	}

	public final ServerSocket server;
	/** Each room is { name, background, key }. */
	private final Vector rooms = new Vector();
	private final Hashtable accounts = new Hashtable();
	private final Hashtable sessions = new Hashtable();
	private int lastSessionId = 0;

	public GameServerStub(int port, String[] roomArgs) throws IOException
	{
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		for (int i = 0; i < roomArgs.length; i++)
		{
			int colon = roomArgs[i].indexOf(':');
			this.rooms.addElement(new String[] { roomArgs[i].substring(0, colon), roomArgs[i].substring(colon + 1), "room" + (i + 1) });
		}
	}

	public static void main(String[] args) throws IOException
	{
		String[] roomArgs = new String[args.length - 1];
		System.arraycopy(args, 1, roomArgs, 0, roomArgs.length);
		GameServerStub stub = new GameServerStub(Integer.parseInt(args[0]), roomArgs);
		System.out.println("Game server stand-in on 127.0.0.1:" + args[0] + ", rooms: " + roomArgs.length);
		stub.run();
	}

	/** Accepts connections until the server socket is closed. */
	public void run()
	{
		try
		{
			while (true)
			{
				final Socket socket = this.server.accept();
				new Thread()
				{
					public void run()
					{
						serve(socket);
					}
				}.start();
			}
		}
		catch (IOException e)
		{
		}
	}

	/** Reads packets as PacketStream frames them: a little-endian length that counts itself, then the items. */
	private void serve(Socket socket)
	{
		Vector opened = new Vector();
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true)
			{
				int length = MessageCodec.swapEndian(in.readInt());
				byte[] packet = new byte[length];
				in.readFully(packet, 4, length - 4);
				Object[] reply;
				try
				{
					reply = new Object[] { new Integer(Protocol.OK), this.answer(MessageCodec.decode(packet), opened) };
				}
				catch (RuntimeException e)
				{
					reply = new Object[] { new Integer(Protocol.ERROR), String.valueOf(e.getMessage()) };
				}
				out.write(MessageCodec.encode(reply));
				out.flush();
			}
		}
		catch (IOException e)
		{
		}
		synchronized (this)
		{
			for (int i = 0; i < opened.size(); i++)
			{
				Session session = (Session) this.sessions.remove(opened.elementAt(i));
				if (session != null) this.leave(session);
			}
		}
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
	}

	/** The result of one call; a RuntimeException becomes an error reply. */
	private synchronized Object answer(Object[] request, Vector opened)
	{
		Object code = request[0];
		if (code.equals(IntConstants.one))
		{
			Account account = (Account) this.accounts.get(this.arg(request, 1));
			if (account == null || !account.pin.equals(this.arg(request, 2))) throw new RuntimeException("wrong login or pin");
			// The same login signed in elsewhere: the older session is told so
			for (Enumeration e = this.sessions.elements(); e.hasMoreElements();)
			{
				Session other = (Session) e.nextElement();
				if (other.account == account) other.records.addElement(record(6, null, new byte[0]));
			}
			return this.open(account, opened);
		}
		if (code.equals(IntConstants.four))
		{
			return new Boolean(this.accounts.containsKey(this.arg(request, 1)));
		}
		if (code.equals(IntConstants.seven))
		{
			String login = (String) this.arg(request, 1);
			if (login.length() == 0 || this.accounts.containsKey(login)) throw new RuntimeException("login taken");
			Account account = new Account();
			account.login = login;
			account.pin = (Integer) this.arg(request, 2);
			account.profile = (byte[]) this.arg(request, 3);
			this.accounts.put(login, account);
			return this.open(account, opened);
		}
		if (code.equals(IntConstants.twentyFive))
		{
			return this.room((String) this.arg(request, 1), 2)[1];
		}
		Session session = (Session) this.sessions.get(this.arg(request, 1));
		if (session == null) throw new RuntimeException("no such session");
		if (code.equals(IntConstants.nine))
		{
			session.account.profile = (byte[]) this.arg(request, 2);
			return null;
		}
		if (code.equals(IntConstants.ten) || code.equals(IntConstants.twelve))
		{
			this.leave(session);
			return null;
		}
		if (code.equals(IntConstants.fifteen))
		{
			String[] list = new String[this.rooms.size()];
			for (int i = 0; i < list.length; i++)
			{
				String[] room = (String[]) this.rooms.elementAt(i);
				list[i] = room[0] + "\t" + this.players(room).size() + "\t" + room[1];
			}
			return list;
		}
		if (code.equals(IntConstants.sixteen))
		{
			return this.room((String) this.arg(request, 2), 0)[2];
		}
		if (code.equals(IntConstants.twentyTwo))
		{
			String[] room = this.room((String) this.arg(request, 2), 2);
			this.leave(session);
			session.room = room;
			Vector players = this.players(room);
			for (int i = 0; i < players.size(); i++)
			{
				// The newcomer and each other player get a type-4 record for each other; none for itself
				Session player = (Session) players.elementAt(i);
				if (player == session) continue;
				session.records.addElement(record(4, player.id, player.account.profile));
				player.records.addElement(record(4, session.id, session.account.profile));
			}
			return null;
		}
		if (code.equals(IntConstants.thirtyTwo))
		{
			if (session.room == null) throw new RuntimeException("not in a room");
			// The chat line comes as a packet: type byte, an int, then the text
			byte[] packet = (byte[]) this.arg(request, 2);
			byte[] text = new byte[packet.length - 5];
			System.arraycopy(packet, 5, text, 0, text.length);
			Calendar now = Calendar.getInstance();
			byte[] body = new byte[3 + text.length];
			body[0] = (byte) now.get(Calendar.HOUR_OF_DAY);
			body[1] = (byte) now.get(Calendar.MINUTE);
			body[2] = (byte) now.get(Calendar.SECOND);
			System.arraycopy(text, 0, body, 3, text.length);
			Vector players = this.players(session.room);
			for (int i = 0; i < players.size(); i++)
			{
				Session player = (Session) players.elementAt(i);
				if (player != session) player.records.addElement(record(1, session.id, body));
			}
			return null;
		}
		if (code.equals(IntConstants.thirtyFour))
		{
			// Hands over what fits in one reply; the rest waits for the next call
			Vector taken = new Vector();
			int size = 0;
			while (!session.records.isEmpty() && size + ((byte[]) session.records.firstElement()).length < 1500)
			{
				byte[] next = (byte[]) session.records.firstElement();
				session.records.removeElementAt(0);
				taken.addElement(next);
				size += next.length + 4;
			}
			byte[][] records = new byte[taken.size()][];
			taken.copyInto(records);
			return records;
		}
		throw new RuntimeException("unknown call " + code);
	}

	private Object arg(Object[] request, int index)
	{
		if (index >= request.length) throw new RuntimeException("missing argument");
		return request[index];
	}

	private Integer open(Account account, Vector opened)
	{
		Session session = new Session();
		session.id = new Integer(++this.lastSessionId);
		session.account = account;
		this.sessions.put(session.id, session);
		opened.addElement(session.id);
		return session.id;
	}

	/** The room whose field (0 name, 2 key) equals value. */
	private String[] room(String value, int field)
	{
		for (int i = 0; i < this.rooms.size(); i++)
		{
			String[] room = (String[]) this.rooms.elementAt(i);
			if (room[field].equals(value)) return room;
		}
		throw new RuntimeException("no such room");
	}

	private Vector players(String[] room)
	{
		Vector players = new Vector();
		for (Enumeration e = this.sessions.elements(); e.hasMoreElements();)
		{
			Session session = (Session) e.nextElement();
			if (session.room == room) players.addElement(session);
		}
		return players;
	}

	/** The others in the room get type 127 for the player who leaves. */
	private void leave(Session session)
	{
		if (session.room == null) return;
		Vector players = this.players(session.room);
		session.room = null;
		for (int i = 0; i < players.size(); i++)
		{
			Session player = (Session) players.elementAt(i);
			if (player != session) player.records.addElement(record(127, session.id, new byte[0]));
		}
	}

	/** A record as Message.parse reads it: the type, an int, the player's id little-endian, the body. */
	private static byte[] record(int type, Integer id, byte[] body)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeByte(type);
			out.writeInt(0);
			if (id != null) out.writeInt(MessageCodec.swapEndian(id.intValue()));
			out.write(body);
		}
		catch (IOException e)
		{
		}
		return bytes.toByteArray();
	}
}
