/*
 * Loads key/value entries from a resource stream and looks them up by key. Reading also publishes
 * the loaded table as the static instance.
 */
package net.brinevio.totemo.board;

import mojo.DataReader;
import mojo.Platform;
import mojo.Resource;

public final class ServiceTable extends Resource {
	public static ServiceTable instance;
	
	private ServiceEntry[] entries;

	@Override
	public void read(DataReader reader) {
		instance = this;
		int numEntries = reader.readInt();
		entries = new ServiceEntry[numEntries];
		
		for (int i = 0; i < numEntries; i++) {
			ServiceEntry e = new ServiceEntry();
			// A leading byte of each entry is read and discarded.
			reader.readByte();
			e.key = ServiceEntry.decodeLine(reader.readString());
			e.value = reader.readString();
			// The label falls back to the key when none is stored
			e.label = reader.readBoolean() ? reader.readString() : e.key;
			entries[i] = e;
		}
	}

	public ServiceEntry findEntry(String key) {
		for (int i = 0; i < entries.length; i++) {
			ServiceEntry e = entries[i];
			// The first match wins; null is returned when no key matches.
			if(Platform.equalsSafe(key, e.key)) {
				return e;
			}
		}
		return null;
	}
}
