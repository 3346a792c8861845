/*
 * Builds an object through its no-argument constructor and fills each of its declared fields with
 * a random value. Primitive and boxed numbers, booleans, chars and strings come from one shared
 * SecureRandom. Fields of other types are created the same way and filled in turn. The inProgress
 * set holds the classes currently being filled, so a field whose type is already on that path gets
 * null instead of recursing forever. Failures are logged and yield null.
 */
package it.caen.compass.services.plot;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectRandomizer<T> {

    private final SecureRandom random = new SecureRandom();

    /**
     * Classes on the current recursion path: each is added before its fields are filled and
     * removed afterwards in the finally block.
     */
    private final Set<Type> inProgress = new HashSet<>();

    public T createRandomObject(Class<T> clazz) {
        try {
            T obj = clazz.getDeclaredConstructor().newInstance();
            randomize(obj);
            return obj;
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ex) {
            Logger.getLogger(ObjectRandomizer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    private void randomize(T obj) {
        if (obj == null) {
            return;
        }
        boolean access;
        Field fields[] = obj.getClass().getDeclaredFields();
        inProgress.add(obj.getClass());
        try {
            for (Field field : fields) {
                try {
                    // The field's accessibility is saved and restored, so only the write itself
                    // bypasses access checks.
                    access = field.canAccess(obj);
                    field.setAccessible(true);
                    field.set(obj, randomValue(field.getType()));
                    field.setAccessible(access);
                } catch (IllegalArgumentException | IllegalAccessException ex) {
                    Logger.getLogger(ObjectRandomizer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } finally {
            inProgress.remove(obj.getClass());
        }
    }

    private Object randomValue(Type t) {
        if (t.equals(Double.class) || t.equals(double.class)) {
            return randomDouble();
        } else if (t.equals(Integer.class) || t.equals(int.class)) {
            return randomInteger();
        } else if (t.equals(Long.class) || t.equals(long.class)) {
            return randomLong();
        } else if (t.equals(Short.class) || t.equals(short.class)) {
            return randomShort();
        } else if (t.equals(Boolean.class) || t.equals(boolean.class)) {
            return randomBoolean();
        } else if (t.equals(Float.class) || t.equals(float.class)) {
            return randomFloat();
        } else if (t.equals(Byte.class) || t.equals(byte.class)) {
            return randomByte();
        } else if (t.equals(Character.class) || t.equals(char.class)) {
            return randomCharacter();
        } else if (t.equals(String.class)) {
            return randomString();
        } else {
            // A class with a field of its own type stops here with null rather than looping.
            if (inProgress.contains(t)) {
                return null;
            }
            try {
                // Nested types must load by name and have a no-argument constructor; otherwise the
                // error is logged and the field stays null.
                Class clazz = Class.forName(t.getTypeName());
                Object created = clazz.getDeclaredConstructor().newInstance();
                ((ObjectRandomizer) this).randomize(created);
                return created;
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ex) {
                Logger.getLogger(ObjectRandomizer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    private Boolean randomBoolean() {
        return randomInteger(0, 2) == 0;
    }

    private Double randomDouble() {
        return random.nextDouble();
    }

    private Float randomFloat() {
        return randomDouble().floatValue();
    }

    private Long randomLong() {
        return random.nextLong();
    }

    private Integer randomInteger() {
        return random.nextInt();
    }

    private Integer randomInteger(int min, int max) {
        // Returns a value from min up to max, excluding max; for example, min 0 and max 2 yields 0
        // or 1.
        return min + random.nextInt(max - min);
    }

    private Short randomShort() {
        return randomInteger().shortValue();
    }

    private Byte randomByte() {
        return randomInteger().byteValue();
    }

    private String randomString() {
        // 130 random bits in base 32 give at most 26 characters, drawn from digits and the letters
        // a to v.
        return new BigInteger(130, random).toString(32);
    }

    private Character randomCharacter() {
        // Takes the first character of a random string, so only digits and the letters a to v
        // appear.
        return randomString().charAt(0);
    }

}
