/*
 * Stores keyed records in an MIDP record store, each record holding a UTF key followed by a
 * payload. The class is its own RecordFilter: every load or save first writes the key into the
 * static recordKey, and matches then compares each record's leading UTF string against it.
 * saveValues packs an Object array with type tags through encodeValues, and loadValues unpacks it
 * with parseValues. saveBytes and readFirstRecord handle a raw payload after the key. Failures are
 * swallowed, so loads return null and saves do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage implements RecordFilter
{
	public RecordStore recordStore;
	/**
	 * Shared by all instances because matches reads it during enumeration, so it must be set
	 * before each enumerateRecords call.
	 */
	public static String recordKey = null;
	
	
	public RecordStorage( String name )
	{		
		RecordStore recStore = null;
		try
		{
			// Opens the store without creating it first, and creates it only when it is missing.
			// If both opens fail, recordStore stays null and later calls throw inside their own
			// catches, so they do nothing and loads return null.
			recStore = RecordStore.openRecordStore( name, false );
		}
		catch( RecordStoreNotFoundException ex )
		{
			try
			{
				recStore = RecordStore.openRecordStore( name, true );
			}
			catch( Exception e )
			{
				return;
			}
		}
		catch( Exception e ) 
		{
			return;
		}
		
		recordStore = recStore;
	}
	
	
	public final boolean matches( byte[]  data ) throws IllegalArgumentException
	{
		if( recordKey == null ) return false;
		
		ByteArrayInputStream bin = new ByteArrayInputStream( data );
		DataInputStream din = new DataInputStream( bin );
		
		String test = null;
		
		try
		{
			// A record too short to hold a UTF key leaves test null, and equals then reports no
			// match.
			test = din.readUTF();
		}
		catch( EOFException eof )
		{
		}
		catch( IOException e )
		{
		}
		
		return recordKey.equals( test );
	}


	public final Object[] loadValues( String key ) 
	{
		Object[] objects = null;
		
		recordKey = key;
		 
		try 
		{		
			// Every matching record is parsed in turn and each result replaces the previous one,
			// so with duplicate keys the last record in enumeration order wins; if nothing
			// matches, the method returns null.
			RecordEnumeration e = recordStore.enumerateRecords( this, null, true );
			
			try
			{
				while( e.hasNextElement() )
				{	
					int id = e.nextRecordId();
					
					ByteArrayInputStream bin = new ByteArrayInputStream( recordStore.getRecord( id ) );
					DataInputStream din = new DataInputStream( bin );
		
					din.readUTF();
					objects = parseValues( din );
				}
				
				e.destroy();
			}
			catch( Exception ex ) 
			{
			}
		}
		catch( Exception e ) {}
		
		return objects;
	}

	
	public final DataInputStream readFirstRecord( String key )
	{		
		recordKey = key;
		
		try 
		{		
			RecordEnumeration e = recordStore.enumerateRecords( this, null, true );
			
			try
			{
				if( !e.hasNextElement() ) 
				{
					e.destroy();
					return null;
				}
				
				int id = e.nextRecordId();
					
				ByteArrayInputStream bin = new ByteArrayInputStream( recordStore.getRecord( id ) );
				DataInputStream din = new DataInputStream( bin );
		
				// Skips the key so that the returned stream starts at the payload.
				din.readUTF();
				e.destroy();
				
				return din;
			}
			catch( Exception e2 ) 
			{
			}
		}
		catch( Exception e1 ) {}
		
		return null;		
	}
	
	
	public final void saveValues( String key, Object[] objects ) 
	{		
		recordKey = key;
		// encodeValues writes the key as well, so data is a complete record ready for setRecord or
		// addRecord.
		byte[] data = encodeValues( key, objects );
		
		try
		{				
			RecordEnumeration e = recordStore.enumerateRecords( this, null, false );
			
			// Only the first matching record is overwritten, and a new record is added only when
			// none matches, so repeated saves under one key reuse the same record.
			if( e.hasNextElement() )
			{
				int id = e.nextRecordId();
				recordStore.setRecord( id, data, 0, data.length );
			}
			else
			{
				recordStore.addRecord( data, 0, data.length );	
			}
			
			e.destroy();							
		}
		catch( Exception e ) {}
	}
	
	
	public final void saveBytes( String key, byte[] bytes )
	{		
		recordKey = key;
		
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		dos = new DataOutputStream( baos );
		
		try 
		{
			dos.writeUTF( key );
			
			// The raw bytes follow the key with no length prefix, so a reader of readFirstRecord's
			// stream must know how much to read.
			dos.write( bytes );
			
			byte[] data = baos.toByteArray();
			
			RecordEnumeration e = recordStore.enumerateRecords( this, null, false );
			
			if( e.hasNextElement() )
			{
				int id = e.nextRecordId();
				recordStore.setRecord( id, data, 0, data.length );
			}
			else
			{
				recordStore.addRecord( data, 0, data.length );	
			}
			
			e.destroy();							
		}
		catch( Exception e ) {}
	}
	
	/**
	 * Closes the store only if one was opened, and ignores any error.
	 */
	public final void close() 
	{
		if( recordStore != null ) 
		{
			try 
			{
				recordStore.closeRecordStore();
			}
			catch( Exception e ) {}
		}
	}
	
	
	// Reads tagged values until the stream runs out
	private static Object[] parseValues( DataInputStream din ) 
	{
		Vector v = new Vector();
		
		try
		{
			// Reading stops at the first IOException, normally the end of the record, and returns
			// the values completed before it.
			while( true )
			{
				byte type = din.readByte();
				
				// Tags: 0 int, 2 UTF string, 3 length-prefixed byte array, 8 byte, 9 boolean, 4
				// array of length-prefixed byte arrays, 5 string array, 6 int array. These match
				// the tags written by encodeValues.
				if( type == 0 ) v.addElement( new Integer( din.readInt() ) );
				else if( type == 2 ) v.addElement( din.readUTF() );
				else if( type == 3 )
				{
					int length = din.readInt();
					byte[] array = new byte[ length ];
					din.read( array, 0, array.length );
					
					v.addElement( array );
				}
				else if( type == 8 ) v.addElement( new Byte( din.readByte() ) );
				else if( type == 9 ) v.addElement( new Boolean( din.readBoolean() ) );
				else if( type == 4 )
				{
					byte[][] array;
					int dim1 = din.readInt();
					array = new byte[ dim1 ][];
					
					for( int i = 0; i < dim1; i++ ) 
					{
						array[ i ] = new byte[ din.readInt() ];
						din.read( array[ i ], 0, array[ i ].length );
					}
					
					v.addElement( array );
				}
				else if( type == 5 ) 
				{
					String[] array;
					int length = din.readInt();					
					array = new String[ length ];
					
					for( int i = 0; i < length; i++ ) 
					{
						array[ i ] = din.readUTF();
					}
					
					v.addElement( array );
				}
				else if( type == 6 ) 
				{	
					int[] array;
					int length = din.readInt();					
					array = new int[ length ];
					
					for( int i = 0; i < length; i++ ) 
					{
						array[ i ] = din.readInt();
					}
					
					v.addElement( array );
				}
			}
		}
		catch( IOException e ) {}
		
		Object[] objects = new Object[ v.size() ];
		v.copyInto( objects );
		
		return objects;
	}
	
	
	// Writes the key followed by each value with a type tag
	private static byte[] encodeValues( String key, Object[] objects ) 
	{
		byte[] data = null;
		
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );
			
			dos.writeUTF( key );
			
			for( int i = 0; i < objects.length; i++ )
			{
				Object obj;
				
				// Values of any other type, and null entries, are skipped without a tag, so the
				// loaded array can be shorter than the saved one. Example: {"a", new Integer(5)}
				// writes tag 2 with UTF "a", then tag 0 with four bytes for 5.
				if( ( obj = objects[ i ] ) instanceof String )
				{
					dos.writeByte( 2 );
					dos.writeUTF( ( String )objects[ i ] );
				}
				else if( obj instanceof Integer )
				{
					dos.writeByte( 0 );
					dos.writeInt( ( ( Integer )objects[ i ] ).intValue() );
				}
				else if( obj instanceof Byte )
				{
					dos.writeByte( 8 );
					dos.writeByte( ( ( Byte )objects[ i ] ).byteValue() );
				}
				else if( obj instanceof Boolean )
				{
					dos.writeByte( 9 );
					dos.writeBoolean( ( ( Boolean )objects[ i ] ).booleanValue() );
				}
				else if( obj instanceof byte[] )
				{
					byte[] bytes = ( byte[] )objects[ i ];
					
					dos.writeByte( 3 );
					dos.writeInt( bytes.length );
					dos.write( bytes, 0, bytes.length );
				}
				else if( obj instanceof String[] )
				{
					String[] array = ( String[] )objects[ i ];
					dos.writeByte( 5 );
					dos.writeInt( array.length );
					
					for( int j = 0; j < array.length; j++ ) dos.writeUTF( array[ j ] );					
				}
				else if( obj instanceof int[] )
				{
					int[] array = ( int[] )objects[ i ];
					dos.writeByte( 6 );
					dos.writeInt( array.length );
					
					for( int j = 0; j < array.length; j++ ) dos.writeInt( array[ j ] );					
				}
				else if( obj instanceof byte[][] )
				{
					dos.writeByte( 4 );
					byte[][] array = ( byte[][] )objects[ i ];
					dos.writeInt( array.length );
					
					for( int j= 0; j < array.length; j++ )
					{
						dos.writeInt( array[ j ].length );
						dos.write( array[ j ], 0, array[ j ].length );
					}
				}
			}	
			
			data = baos.toByteArray();	
		}
		catch( IOException e ) {}
		
		return data;
	}
}
