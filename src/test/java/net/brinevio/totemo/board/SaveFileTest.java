/*
 * Writes an int, a long and a string into a SaveFile's buffer, saves them as record 4 and reads
 * them back in the same order. It then flips one bit of the stored file and expects load to refuse
 * the record, and expects a record that was never saved to load as null. Platform.activity is set
 * first, and the record is then found as the activity's file named by its number.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.io.File;
import java.io.RandomAccessFile;

import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveFileTest
{
	@Test
	public void recordRoundTripsAndRejectsAChangedByte() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Platform.activity = activity;
		SaveFile store = new SaveFile(1024);
		SaveBuffer out = store.getBuffer();
		out.writeInt(75);
		out.writeLong(1234567890123L);
		out.writeString("progress");
		// The record number becomes the file name "4" that the corruption step below opens.
		store.save(4);

		SaveBuffer in = store.load(4);
		assertNotNull(in);
		assertEquals(2, store.status);
		assertEquals(75, in.readInt());
		assertEquals(1234567890123L, in.readLong());
		assertEquals("progress", in.readString());

		File file = activity.getFileStreamPath("4");
		RandomAccessFile raw = new RandomAccessFile(file, "rw");
		// Reads one byte and writes it back in place with its lowest bit flipped, so the file
		// keeps its length and only a content check can notice the change.
		raw.seek(10);
		int b = raw.read();
		raw.seek(10);
		raw.write(b ^ 1);
		raw.close();
		assertNull(store.load(4));
		// Record 7 was never saved; the status then reads -1, unlike the 2 after the good load
		// above.
		assertNull(store.load(7));
		assertEquals(-1, store.status);
	}
}
