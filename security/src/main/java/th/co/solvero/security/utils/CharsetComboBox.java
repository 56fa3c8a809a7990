/*
 * Lists every charset the JVM reports as available, in the sorted order of their names, preselects
 * UTF-8 on a white background, and returns the selected item as a Charset.
 */
package th.co.solvero.security.utils;

import java.awt.Color;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;

import javax.swing.JComboBox;

public class CharsetComboBox extends JComboBox
{
    private static final long serialVersionUID = 4046060110972320560L;

    public CharsetComboBox()
    {
        SortedMap sm = Charset.availableCharsets();
        Iterator keys = sm.keySet().iterator();
        while (keys.hasNext())
        {
            addItem(((Charset) sm.get((String) keys.next())));
        }
        setSelectedItem(Charset.forName("utf-8"));
        setBackground(Color.white);
    }

    public Charset getSelectedCharset()
    {
        return (Charset) getSelectedItem();
    }
}
