/*
 * Pairs a color space class with a reflective accessor Method, a fixed argument array and a
 * display name. getValueFrom calls that accessor on a descriptor instance, and toString returns
 * the name so the value can label itself.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ColorSpaceValue {
    private Class colorSpaceClass = null;
    private Method accessor = null;
    private Object[] arguments = null;
    private String name = null;
    
    public ColorSpaceValue(Class clazz,Method method,Object[] args,String varName) {
        colorSpaceClass = clazz;
        accessor = method;
        arguments = args;
        name = varName;
    }
    
    public Class getColorSpaceClass() {
        return colorSpaceClass;
    }
    
    /**
     * The target must be an instance of the accessor's declaring class, or invoke throws an
     * uncaught IllegalArgumentException.
     */
    public Object getValueFrom(ColorSpaceDescriptor target) {
        Object o = null;
        
        try {
            o = accessor.invoke(target,arguments);
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
            return "";
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
            return "";
        }
        return o;
    }
    
    public String toString() {
        return name;
    }
    
    private static String __extern__ = "__extern__\n" +
	"<init>,(Ljava/lang/Class;Ljava/lang/reflect/Method;[Ljava/lang/Object;Ljava/lang/String;)V\n" +
	"getColorSpaceClass,()Ljava/lang/Class;\n" +
	"getValueFrom,(Lcom/ralvadex/spam/advancedprocessing/colorspaces/ColorSpaceDescriptor;)Ljava/lang/Object;\n" +
	"toString,()Ljava/lang/String;\n";
}
