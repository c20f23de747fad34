package com.quavaren.wallaby.volley;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * Names a field "_firstName" in JSON as "first_name": the leading underscore of the code's field
 * names is dropped and the camel case is written in lower case with underscores.
 */
public class BenNamingStrategy implements FieldNamingStrategy {

    @Override
    public String translateName(Field field) {
        String name = field.getName();
        StringBuilder json = new StringBuilder(name.length() + 4);
        for (char c : (name.startsWith("_") ? name.substring(1) : name).toCharArray()) {
            if (Character.isUpperCase(c)) {
                json.append('_').append(Character.toLowerCase(c));
            } else {
                json.append(c);
            }
        }
        return json.toString();
    }
}
