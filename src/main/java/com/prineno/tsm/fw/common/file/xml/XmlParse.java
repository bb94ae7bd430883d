/*
 * Loads an XML file with JDOM and flattens it into a map from slash-joined element paths to text,
 * starting with the root's name, so callers can look values up by a path such as cfg/db/host.
 * LoadFile parses the file and fills the map, and GetValues reads it. The map is never cleared, so
 * repeated loads add to it and overwrite equal paths.
 */
package com.prineno.tsm.fw.common.file.xml;

import com.prineno.tsm.fw.common.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XmlParse
{
    protected Map<String, String> values = new HashMap<String, String>();
    protected String paths = "";

    public XmlParse()
    {

    }

    public boolean LoadFile(String sFile)
    {
        boolean ok = true;
        try
        {
            File file = new File(sFile);
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(file);
            Parse(doc);
        }
        catch (Exception e)
        {
            LogUtil.error("Can't read the file", "XmlParse::LoadFile");
            // Any read or parse failure is logged and reported as false, and values from earlier
            // loads stay in place.
            ok = false;
        }

        return ok;
    }

    protected void Parse(Document doc)
    {
        Element root = doc.getRootElement();
        List sub = root.getChildren();
        Iterator iter;
        paths = root.getName();
        iter = sub.iterator();

        while (iter.hasNext())
        {
            Element child = (Element) iter.next();
            GetSubElement(child, paths);
        }
    }

    protected void GetSubElement(Element e, String path)
    {
        List sub = e.getChildren();
        Iterator iter;
        String elementPath = path + "/" + e.getName();
        iter = sub.iterator();

        while (iter.hasNext())
        {
            Element child = (Element) iter.next();
            // getValue joins the text of all descendants, so parents are stored too. For r
            // containing <a><b><c>v</c></b></a>, both r/a/b and r/a/b/c map to v. The root's
            // direct children are never keys themselves, and elements with empty text are skipped.
            if (!child.getValue().isEmpty())
            {
                String subpath = elementPath + "/" + child.getName();
                values.put(subpath, child.getValue());
            }

            GetSubElement(child, elementPath);
        }
    }

    public String GetValues(String path)
    {
        if (!values.containsKey(path))
        {
            return "";
        }
        else
        {
            return values.get(path);
        }
    }

}
