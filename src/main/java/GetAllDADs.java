import apache.ApacheConfig;
import apache.Directive;
import apache.DirectiveIterator;
import apache.DirectiveList;
import apache.FileLevelContainer;
import apache.ParserException;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilQuery;
import oracle.sysman.oii.oiil.OiilQueryException;
import oracle.sysman.oii.oiix.OiixVectorOps;

public class GetAllDADs implements OiilQuery
{
  static public final String connStringDirectiveID = "PlsqlDatabaseConnectString";

  public Object performQuery(Vector inputs) throws OiilQueryException
  {
   String[] RetList = null;
   String OraHome = (String)retItem(inputs,"orahome_path");
   String fileseparator = System.getProperty("file.separator");
   try
    {
        ApacheConfig apacheConfig = new ApacheConfig(OraHome +fileseparator +"Apache"+fileseparator+"Apache"+fileseparator+"conf"+fileseparator+ "httpd.conf");
	FileLevelContainer cntrRoot = apacheConfig.read();
        DirectiveList dList = new DirectiveList();
        int j = 0;
        // Only DADs passing isHtmldbDad are reported, in depth-first order.
        DadUtil.getHtmldbDads(cntrRoot, dList);
        // There are four slots per DAD: the name at i*4, then host, port and service name from the
        // connect string. The slots stay null for a DAD with no connect-string child.
        RetList = new String[dList.size()*4];// each DAD has 4 things : DAD Name, DB Host Name, DB Listener Port, DB Service Name
        for (int i =0;i<dList.size();i++)
          {
           j=i*4;
           String tempDADNameStr = dList.elementAt(i).getParameter(0).toString();
           // This keeps the text after the last slash, e.g. "/pls/htmldb" becomes "htmldb". A name
           // with no slash is kept whole.
           RetList[j] = tempDADNameStr.substring(tempDADNameStr.lastIndexOf('/') + 1);
           DirectiveIterator DI = dList.elementAt(i).getChildren();
           Directive d1 = null;

           while(DI.hasNext())
                {
                 d1 = DI.next();
                 if (d1 != null &&  d1.getName().equalsIgnoreCase(connStringDirectiveID))
                  {
                   String  ConnDtls = d1.getValue();
                   // For example, "dbhost:1521:orcl ServiceNameFormat=x" gives "dbhost", "1521"
                   // and "orcl ServiceNameFormat=x" in slots j+1 to j+3.
                   StringTokenizer st = new StringTokenizer(ConnDtls,":");
                   while(st.hasMoreTokens())
                     {
                       // j is advanced before each write, so slot i*4 keeps the DAD name.
                       j++;
                       RetList[j] = st.nextToken();
                     }
                    // The last field of the Connect String has the SID and a bunch of other info
                    // Since we don't need the other info we just take out the SID and discard rest;
                    // a field without that info is kept whole.
                    int infoPos = RetList[j].indexOf(" ServiceNameFormat");
                    if (infoPos != -1) RetList[j] = RetList[j].substring(0,infoPos);
                   }
                 }
 	 }
        return RetList;
      }
      catch ( ParserException Pe)
      {
        // Only ParserException is translated into an OiilQueryException.
        String exString = OiJarResourceLoader.getString("ParserException_desc");
	throw new OiilQueryException(exString, Pe.getMessage());
      }
}

  private Object retItem(Vector inputs, String param)
  {
	// This returns null when no input element carries that name.
	int pos = OiixVectorOps.vectIndexOf(inputs, param);
	if (pos == -1)
		return null;
	OiilActionInputElement aie = (OiilActionInputElement)inputs.elementAt(pos);
	return aie.getObject();
  }

public static void main(String[] args) throws OiilQueryException{
  GetAllDADs gd = new GetAllDADs();
  Vector inp = new Vector();
  String home = "d:\\test-installs\\10.2\\htmldb3";
  // The first argument, when given, overrides the home folder.
  if (args.length > 0 && args[0] != null) home = args[0];
  inp.addElement(new OiilActionInputElement("orahome_path", home));
  String[] Result = (String[])gd.performQuery(inp);
  for (int i=0; i < Result.length; i++ )
  {
  System.out.println(Result[i]);
 }
}
}
