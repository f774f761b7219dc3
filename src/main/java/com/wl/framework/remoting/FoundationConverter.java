/*
 * Converts a scalar value to a requested simple target type. Most targets are produced by parsing
 * the value's toString form. Dates are handled by fastjson instead. The remoting interceptor uses
 * it for map keys and values and treats a null result as a non-simple type.
 */
package com.wl.framework.remoting;

import com.alibaba.fastjson.util.TypeUtils;

import java.text.ParseException;
import java.util.Date;

import org.springframework.util.ClassUtils;

public class FoundationConverter {

    public static Object foundationTypeConvert(Object from, Class returnClz) throws ParseException {
        Object valueObj = null;
        // Maps a primitive class such as int.class to its wrapper Integer.class, so the checks
        // below cover both forms.
        returnClz = ClassUtils.resolvePrimitiveIfNecessary(returnClz);
        // This check also accepts supertypes of String, so an Object or CharSequence target gets
        // the input back unchanged, while String itself gets from.toString().
        if(returnClz.isAssignableFrom(String.class)){
            valueObj = returnClz.equals(String.class) ? from.toString() : from;
        } else if(returnClz.isAssignableFrom(Integer.class)){
            // Parses the text form, so "42" and 42 both give 42; non-numeric text throws
            // NumberFormatException.
            valueObj = Integer.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Long.class)){
            valueObj = Long.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Double.class)){
            valueObj = Double.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Float.class)){
            valueObj = Float.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Boolean.class)){
            valueObj = Boolean.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Character.class)){
            // Keeps only the first character; an empty string throws
            // StringIndexOutOfBoundsException.
            valueObj = from.toString().charAt(0);
        } else if(returnClz.isAssignableFrom(Short.class)){
            valueObj = Short.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Byte.class)){
            valueObj = Byte.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Date.class)){
            // Passes the object itself, not its text, to fastjson's date cast.
            valueObj = TypeUtils.castToDate(from);
        } else {
            // Any other target yields null; the interceptor then falls back to a JSONObject
            // conversion.
            return null;
        }
        return valueObj;
    }
}
