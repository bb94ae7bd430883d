/*
 * Creates objects and calls their methods by reflection, using the class that the Script singleton
 * returns for a name. CreateObj picks the public constructor matching the given parameter types,
 * and InvokeObjMethod finds a method declared on the object's class. Both print any exception and
 * return null.
 */
package com.prineno.tsm.fw.common.script;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class FuncManager
{
    public FuncManager()
    {

    }

    public Object CreateObj(Class<?>[] para, Object[] data, String sObjName)
    {
        Object o = null;
        Script script = Script.GetInstance();
        if (script != null)
        {
            Class<?> inst = script.GetObj(sObjName);
            if (inst != null)
            {
                try
                {
                    Constructor<?> constructor = inst.getConstructor(para);
                    o = constructor.newInstance(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return o;
    }

    public Object InvokeObjMethod(Object inst, String sFuncName, Class<?>[] para, Object[] data)
    {
        Object o = null;
        try
        {
            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones, and a void method also yields null.
            Method objMethod = inst.getClass().getDeclaredMethod(sFuncName, para);

            if (objMethod != null)
            {
                o = objMethod.invoke(inst, data);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return o;
    }
}
