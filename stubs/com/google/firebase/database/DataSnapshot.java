// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served
// by Maven Central): a key and the value stored under it. getValue maps a stored map onto the
// public fields of a class with a no-argument constructor, as the real SDK maps bean properties.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        try {
            T bean = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Field field;
                try {
                    field = valueType.getField(String.valueOf(entry.getKey()));
                } catch (NoSuchFieldException e) {
                    continue; // the real SDK also skips keys with no matching property
                }
                if (field.getType() == int.class) {
                    field.setInt(bean, ((Number) entry.getValue()).intValue());
                } else if (field.getType() == String.class) {
                    // Turns any value into text; the real SDK throws DatabaseException for a
                    // non-string value.
                    field.set(bean, String.valueOf(entry.getValue()));
                } else {
                    field.set(bean, entry.getValue());
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + key + " as " + valueType.getName(), e);
        }
    }
}
