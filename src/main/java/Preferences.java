/*
 * Loads every record of a named RMS store into an in-memory table of string pairs when
 * constructed. Callers read and change that table, and save() rewrites the whole store from it.
 * Each record holds a key and then its value, both written with writeUTF, so the reads in the
 * constructor and the writes in save() must keep the same order. Changes made with put live only
 * in memory until save() runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The settings of the MIDlet: key/value pairs kept in the record store of the given name, one
 * record a pair. They are read in the constructor and written back by save().
 */
public class Preferences
{
	private String storeName;
	private Hashtable values = new Hashtable();

	public Preferences(String storeName) throws Exception
	{
		this.storeName = storeName;
		RecordStore rs = RecordStore.openRecordStore(storeName, true);
		try
		{
			RecordEnumeration e = rs.enumerateRecords(null, null, false);
			while (e.hasNextElement())
			{
				// If two records carry the same key, the one enumerated later overwrites the
				// earlier in the table.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
				String key = in.readUTF();
				values.put(key, in.readUTF());
			}
		}
		finally
		{
			// Closing in finally keeps a malformed record from leaving the store open when readUTF
			// throws.
			rs.closeRecordStore();
		}
	}

	public boolean isEmpty()
	{
		return values.isEmpty();
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String get(String key)
	{
		return (String) values.get(key);
	}

	public void put(String key, String value)
	{
		values.put(key, value);
	}

	/**
	 * Replaces the records of the store with the pairs held now.
	 */
	public void save() throws Exception
	{
		try
		{
			// Deleting and recreating the store keeps records of keys no longer in the table from
			// surviving. Any RecordStoreException is swallowed here, not only the missing-store
			// case.
			RecordStore.deleteRecordStore(storeName);
		}
		catch (RecordStoreException e)
		{
			// nothing stored yet
		}
		RecordStore rs = RecordStore.openRecordStore(storeName, true);
		try
		{
			for (Enumeration keys = values.keys(); keys.hasMoreElements();)
			{
				String key = (String) keys.nextElement();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF(key);
				out.writeUTF((String) values.get(key));
				byte[] record = bytes.toByteArray();
				rs.addRecord(record, 0, record.length);
			}
		}
		finally
		{
			rs.closeRecordStore();
		}
	}
}
