/*
 * serialize writes the object with Java serialization and Base64-encodes the bytes; deserialize
 * reverses both steps and returns an Object that the caller must cast. The round trip only works
 * if the same classes are present when reading, or readObject throws.
 */
package com.tormeria.manpowerlib;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable bean into a Base64 string that SharedPreferences can hold, and back.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        // NO_WRAP keeps the string on a single line.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } finally {
            // Closed in finally so that a failing readObject still closes the stream.
            in.close();
        }
    }
}
