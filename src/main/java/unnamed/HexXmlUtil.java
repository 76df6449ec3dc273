/*
 * Small static helpers. One turns bytes into lowercase hex text. Another parses an XML string into
 * a DOM Document. The last reads the trimmed text of the first element in a node list.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class HexXmlUtil
{  
	static String toHexString(byte[] data)
    {
    	StringBuffer lByteHex = new StringBuffer();
    	for(int i=0; i<data.length; i++)
        {
			// Each byte gives two characters, high nibble first; e.g. byte 0xA7 (signed -89) gives
			// "a7", because the mask drops the sign bits that the shift brings in.
			int lNibble = (data[i] >>> 4) & 0x0f;

			// first pass writes the high nibble, second pass the low one
			for(int j = 0;;lNibble = data[i] & 0x0f)
			{
				// Values 0 to 9 map to '0' to '9' (48 is '0') and 10 to 15 map to 'a' to 'f' (97
				// is 'a').
				if(lNibble >= 0 && lNibble <= 9)
					lByteHex.append((char)(lNibble + 48));
				else
					lByteHex.append((char)((lNibble - 10) + 97));

				// j is 0 on the first pass, so the loop goes round once more and its update loads
				// the low nibble; the second pass breaks.
				if(j++ > 0)
					break;
			}
  		}

    	return lByteHex.toString();
	}
	
	 public static Document buildDocument(String docString)
	    {
	    	// Returns null when the string is not well-formed XML or any parse step fails; the
	    	// error is logged rather than thrown.
	    	Document doc = null;
			try
			{ 
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
				try
				{
					// keep external entities and DTDs out of the parse
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				}
				catch (ParserConfigurationException e)
				{
					// parser does not support these features
				}
				ByteArrayInputStream	s = new ByteArrayInputStream(docString.getBytes("UTF-8")); 
				DocumentBuilder builder = factory.newDocumentBuilder();
				doc = builder.parse(s); 
			}
			catch (Exception t)
			{
				TapjoyLog.error("TapjoyUtil", "buildDocument exception: " + t.toString());				
			}
			
			return doc;
	    }
	    
	    public static String getNodeText(NodeList listofnodes)
	    {		   	    	
	        // item(0) returns null for an empty list, which leads to the null return at the end.
	        Element element = (Element)listofnodes.item(0);
	        if (element != null)
	        {
            	NodeList ChildList = element.getChildNodes();
            	String ChildValue="";
            	for (int j = 0; j < ChildList.getLength(); j++) 
            	{
            		Node node = ChildList.item(j);
            		if (node != null)
            		{
            			ChildValue += node.getNodeValue();
            		}
            	}
            	
            	// ChildValue starts as "" and is only appended to, so it is never null here. An
            	// element with no children returns null. Whitespace-only text passes this check
            	// and comes back trimmed as "".
            	if (ChildValue == null || ChildValue.equals(""))
            	{
            		//element was found, but it is blank
            		return null;
            	}
            	
            	return ChildValue.trim(); //success
            	
	        }
	        else
	        {
	        	//element not found
	        	return null;
	        }
	    }
}
