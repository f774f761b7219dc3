package com.wl.framework.remoting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FoundationConverter {

    @SuppressWarnings("deprecation")
    public static Object foundationTypeConvert(Object from, Class returnClz) throws ParseException {
        Object valueObj = null;
        if(returnClz.isAssignableFrom(String.class)){
            valueObj = from;
        } else if(returnClz.isAssignableFrom(Integer.class)){
            valueObj = Integer.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Long.class)){
            valueObj = Long.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Double.class)){
            valueObj = Double.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Float.class)){
            valueObj = Float.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(boolean.class)){
            valueObj = Boolean.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(char.class)){
            valueObj = from.toString().toCharArray();
        } else if(returnClz.isAssignableFrom(short.class)){
            valueObj = Short.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(byte.class)){
            valueObj = Byte.valueOf(from.toString());
        } else if(returnClz.isAssignableFrom(Date.class)){
            valueObj = new SimpleDateFormat().parse(from.toString());
        } else {
            return null;
        }
        return valueObj;
    }
}
