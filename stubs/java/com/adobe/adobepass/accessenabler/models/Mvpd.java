/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that can't be had here): a TV
 * provider (MVPD), which travels between threads as a Base64 string of its Java serialization.
 */
package com.adobe.adobepass.accessenabler.models;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

public class Mvpd implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String displayName;

    public Mvpd(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The string form that deserialze reads back.
     */
    public String serialize() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Mvpd deserialze(String value) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
            return (Mvpd) in.readObject();
        }
    }

    @Override
    public String toString() {
        return id + "(" + displayName + ")";
    }
}
