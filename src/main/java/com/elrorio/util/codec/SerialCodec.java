package com.elrorio.util.codec;

import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Utility class used for object serialization to Strings.  Will first serialize an object, then Base64 encode the result.
 * <p/>
 * Sample usage:
 * <code>
 * Person person = new Person("John", "Doe");
 * String foo = SerialCodec.serialize(person);
 * System.out.println("Base64 encoded person: " + foo);
 * person = (Person)SerialCodec.deserialize(foo);
 * System.out.println("Deserialized person name: " + person.getFirstName() + " " + person.getLastName());
 * </code>
 */
public class SerialCodec {

    private SerialCodec() {
    }

    /**
     * Serializes the supplied object and encodes the bytes using Base64 encoding.
     *
     * @param object object to serialize
     * @return String
     * @throws IOException
     */
    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        oos.close();
        return Base64Format.formatData(baos.toByteArray());
    }

    /**
     * Deserialized the supplied Base64 encoded byte data into an object.
     *
     * @param data Base64 encoded byte data
     * @return Serializable object
     * @throws Exception
     */
    public static Serializable deserialize(String data) throws Exception {
        byte[] bytes = Base64Format.parseData(data);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return (Serializable)ois.readObject();
    }

}
