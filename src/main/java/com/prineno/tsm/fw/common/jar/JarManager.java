/*
 * Loads every class in a jar file and returns the loaded classes keyed by dotted class name.
 * GetClassFromJar walks the jar's entries, turns each class entry path into a name with
 * GetClassName, and loads it with the private GetClass through a loader built over that jar. The
 * public GetClass instead resolves a name with Class.forName and this class's own loader.
 */
package com.prineno.tsm.fw.common.jar;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarManager
{

	public static Map<String, Class> GetClassFromJar(String sPath)
	{
		Map<String, Class> map = new HashMap<String, Class>();
		
		try
		{
			JarFile file = new JarFile(sPath);
			ClassLoader loader = new URLClassLoader(new URL[] { new File(sPath).toURI().toURL() }, JarManager.class.getClassLoader());
			
			Enumeration<JarEntry> entrys = file.entries();
			
			while(entrys.hasMoreElements())
			{
				JarEntry jar = entrys.nextElement();
				
				// The test matches any entry whose name contains .class anywhere, not only as a
				// suffix.
				if(jar.getName().indexOf(".class") != -1)
				{
					String classname = GetClassName(jar.getName());
					System.out.println("classname : " + classname);
					
					// Entries resolve through a loader over this jar whose parent is this class's
					// loader. Entries that fail to load are skipped.
					Class clazz = GetClass(classname, loader);
					System.out.println("class : " + clazz);
					
					if(clazz != null
					  )
					{
						map.put(classname, clazz);
					}
				}
			}
			
			// The map holds only classes that loaded; an IOException opening or reading the jar
			// gives null instead of a partial map, so callers must check for null.
			return map;
		}catch(IOException e)
		{
			e.printStackTrace();
			
			return null;
		}
	}
	
	public static String GetClassName(String name)
	{		
		// Example: com/x/Foo.class becomes com.x.Foo.
		return name.replace(".class", "").replaceAll("/", ".");
	}
	
	public static Class<?> GetClass(String classname)
	{
		Class clazz = null;
		
		try
        { 
			clazz = Class.forName(classname);
        }  
        catch(Exception e)
        { 
        	e.printStackTrace();
        }  
		
		return clazz;
	}
	
	private static Class<?> GetClass(String classname, ClassLoader loader)
	{
		try
		{
			// Passing true runs the class's static initializers as it loads.
			return Class.forName(classname, true, loader);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
