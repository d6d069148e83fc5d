/*
 * serialize writes an object with Java serialization and Base64-encodes the bytes; deserialize
 * decodes and reads it back. A null or empty string reads back as null, and serializing null gives
 * non-empty text that also reads back as null.
 */
package com.telvito.live.android.glassradar.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Turns a Serializable object (or null) into printable text for SharedPreferences, and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object deserialize(String serialized) throws IOException, ClassNotFoundException {
		if (serialized == null || serialized.length() == 0) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(serialized)));
		// The stream is closed even when reading fails; truncated data ends in an IOException such
		// as EOFException, which is thrown to the caller.
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
