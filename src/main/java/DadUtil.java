import apache.ApacheConfig;
import apache.ContainerDirective;
import apache.Directive;
import apache.DirectiveFactory;
import apache.DirectiveIterator;
import apache.DirectiveList;
import apache.FileLevelContainer;
import apache.IncludeDirective;
import apache.Parameter;
import apache.ParameterList;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Static helpers that build, find, rename and remove DADs in a parsed Apache directive tree. A DAD
 * is a Location container that has a direct SetHandler pls_handler child.
 */
public class DadUtil
{

  //The ID of the directive used as the subroot of a DAD
  static public final String dadDirectiveID = "SetHandler";
  //the value part of the dadDirectiveID
  static public final String vDadDirectiveID = "pls_handler";
  static public final String dadDirectiveName = "Location";
  static public final String dadURLLocation = "pls/htmldb";

  static public String rbName = "oracle/sysman/htmldb/defaultdad";

  static public ContainerDirective createDefaultDad(String url, Properties props)
  {
    //if no default properties are provided, use the default properties in properties file
    if (props == null)
     return createDefaultDad(url, rbName);

    DirectiveList dList = new DirectiveList();
    String pname = null;
    String pvalue = null;

    // Properties has no fixed enumeration order, so the sub-directives may not follow file order.
    // Names from the defaults are included.
    Enumeration e = props.propertyNames();
    while (e.hasMoreElements())
    {
      pname = (String)e.nextElement();
      pvalue = props.getProperty(pname);
      dList.add(DirectiveFactory.create(pname, pvalue));
    }

    return createDad(url, dList);
  }

  /**
   * returns a new DAD root of type "location" and sets the
   * "location" as the input parameter. If the url
   * is null, then no root directive will be allocated
   * @return a new DAD root of type ContainerDirective, if at least
   * "location" is non-null, else null pointer
   *
   */
  static public ContainerDirective createDefaultDad(String url, String pFileName)
  {
    // A null name falls back to the current rbName.
    if (pFileName == null)
      pFileName = rbName;

    try
    {
      ResourceBundle rb = ResourceBundle.getBundle(pFileName);
      DirectiveList dList = new DirectiveList();
      String pname = null;
      String pvalue = null;

      // getKeys also returns the keys of parent bundles.
      Enumeration en = rb.getKeys();
      while (en.hasMoreElements())
      {
        pname = (String)en.nextElement();
        pvalue = rb.getString(pname);
        dList.add(DirectiveFactory.create(pname, pvalue));
      }
      return createDad(url, dList);
    }
    catch(Exception e)
    {
      // Any failure, including a missing bundle, is printed and turned into a null result instead
      // of an exception.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * returns a new DAD root of type "location" and sets the
   * "location" and the sub-directives as the input parameter. If the url
   * is null, then no root directive will be allocated
   * @return a new DAD root of type ContainerDirective, if at least
   * "location" is non-null, else null pointer
   *
   */
  static public ContainerDirective createDad(String url, DirectiveList dList)
  {
    if (url != null)
    {
      ParameterList ps = new ParameterList();
      Parameter p = new Parameter(url);
      ps.add(p);
      // The url becomes the Location's only parameter.
      ContainerDirective dad = DirectiveFactory.createContainerDirective(dadDirectiveName, ps);

      // A null list gives a DAD with no sub-directives.
      if (dList != null)
        dad.add(dList);

      return dad;
    }
    return null;
  }

  /**
   * Searches the root directive for the input dad.
   * If dad is found, it is removed from the root, but
   * the configuration file is *not* updated; use the
   * commit method to commit the change
   * If the dad is removed, the flag "isRemoved" is set,
   * else it remains unset
   * @return true if dad is found and removed in root, else false
   */
  static public boolean removeDadNoCommit(Directive root, String url)
  {
    boolean isRemoved = false;
    // A null root or url returns false without searching.
    if (root == null || url == null)
      return isRemoved;

    DirectiveList dadList = new DirectiveList();
    getDads(root, dadList);
    // The loop walks a separate list collected beforehand, so removing a DAD from its parent does
    // not disturb the iteration. Every DAD with this URL is removed, not only the first.
    DirectiveIterator itr = new DirectiveIterator(dadList);
    while (itr.hasNext())
    {
      Directive d = itr.next();
      // The URL is compared case-sensitively, while directive names are matched ignoring case.
      if (d.getValue().equals(url))
      {
        d.getParent().remove(d);
        isRemoved = true;
      }
    }//while

    return isRemoved;
 }

  /**
  * for debug purposes
  */
  static public void printDirectiveTree(Directive d)
  {
    if (d == null)
      return;

    // Pre-order: each directive is printed before its children.
    System.out.println(d.toStringWithIndent(true, true));

    if(d instanceof ContainerDirective)
    {
      DirectiveIterator itr = d.getChildren();
      while(itr.hasNext())
      {
        d = itr.next();
        printDirectiveTree(d);
      }
    }
  }

  /**
   * parses the directive tree and returns the set of all htmldb
   * dad directives in the vector
   */
  static public void getHtmldbDads(Directive d, DirectiveList dadList)
  {
    if (d == null)
      return;

    // As in getDads, the children of a matched DAD are not searched.
    if (isHtmldbDad(d))
      dadList.add(d);
    else
    {
      if(d instanceof ContainerDirective)
      {
        DirectiveIterator itr = d.getChildren();
        while(itr.hasNext())
        {
          d = itr.next();
          getHtmldbDads(d, dadList);
        }
      }
    }
  }

  /**
   * parses the directive tree and returns the set of all
   * dad directives in the vector
   */
  static public void getDads(Directive d, DirectiveList dadList)
  {
    if (d == null)
      return;

    // A matched DAD is not searched further, so a DAD nested inside another DAD is not collected.
    // Results come in depth-first order.
    if (isDad(d))
      dadList.add(d);
    else
    {
      if(d instanceof ContainerDirective)
      {
        DirectiveIterator itr = d.getChildren();
        while(itr.hasNext())
        {
          d = itr.next();
          getDads(d, dadList);
        }
      }
    }
  }

  /**
   * returns a pointer to the DAD; if a DAD with
   * that URL is not found, null is returned
   */
  static public ContainerDirective getDadByURL(ContainerDirective root, String url)
  {
    ContainerDirective dad = null;
    if (root == null || url == null)
      return null;

    // getDads also collects the root when it is a DAD, so the loop below decides the result. The
    // first match in depth-first order wins.
    if (isDad(root) && root.getValue().equals(url))
      dad = root;

    DirectiveList dadList = new DirectiveList();
    getDads(root, dadList);
    DirectiveIterator itr = new DirectiveIterator(dadList);
    while (itr.hasNext())
    {
      Directive d = itr.next();
      if (d instanceof ContainerDirective && d.getValue().equals(url))
      {
        dad = (ContainerDirective)d;
        break;
      }
    }

    return dad;
  }

  /**
   * returns true if th input d is a DAD root
   * else false; a DAD with a null URL (value of "location" direcive)
   * will be identified as a DAD
   */
  static public boolean isDad(Directive d)
  {
    if (d == null)
      return false;

    // Only direct children are checked for the handler. A Location that is not a
    // ContainerDirective is never a DAD.
    if (d.getName().equalsIgnoreCase(dadDirectiveName) &&
        d instanceof ContainerDirective)
    {
      DirectiveIterator itr = d.getChildren();
      while (itr.hasNext())
      {
        d = itr.next();
        if (d.getName().equalsIgnoreCase(dadDirectiveID) &&
          d.getValue().equalsIgnoreCase(vDadDirectiveID))
          return true;

      }//while
    }//if

    return false;
  }

  /**
   * returns true if th input d is an HTMLDB DAD root
   * else false; a DAD with a null URL (value of "location" direcive)
   * will be identified as a root
   */
  static public boolean isHtmldbDad(Directive d)
  {
    if (d == null)
      return false;

    // All three children must sit directly under the Location. Values are matched ignoring case,
    // and their order does not matter.
    if (d.getName().equalsIgnoreCase(dadDirectiveName) &&
        d instanceof ContainerDirective)
    {
      String dadUser = "PlsqlDatabaseUsername";
      String vDadUser = "HTMLDB_PUBLIC_USER";
      String dadPage = "PlsqlDefaultPage";
      String vDadPage = "htmldb";
      boolean isDad = false;
      boolean correctDadUser = false;
      boolean correctDadPage = false;
      DirectiveIterator itr = d.getChildren();
      while (itr.hasNext())
      {
        d = itr.next();

        if (d.getName().equalsIgnoreCase(dadDirectiveID) &&
            d.getValue().equalsIgnoreCase(vDadDirectiveID))
          isDad = true;

        if (d.getName().equalsIgnoreCase(dadUser) &&
            d.getValue().equalsIgnoreCase(vDadUser))
          correctDadUser = true;

        if (d.getName().equalsIgnoreCase(dadPage) &&
            d.getValue().equalsIgnoreCase(vDadPage))
          correctDadPage = true;
      }//while

      if (isDad && correctDadUser && correctDadPage)
        return true;
    }//if

    return false;
  }

  /**
   * replaces the url in dad with newURL
   */
  static public void replaceDadURL(ContainerDirective d, String newURL)
  {
    if(isDad(d))
    {
      Parameter newParam = new Parameter(newURL);
      // The URL is parameter 0, where createDad puts it. Containers that are not DADs are left
      // unchanged.
      d.setParameter(0, newParam);
    }
  }

  /**
   * finds the dad (if exists) with oldURL in the root directive and
   * sets the new url in it
   * using parameters
   */
  static public void replaceDadURL(ContainerDirective root, String oldURL, String newURL)
  {
    DirectiveList dadList = new DirectiveList();
    getDads(root, dadList);
    DirectiveIterator itr = new DirectiveIterator(dadList);
    while (itr.hasNext())
    {
      // This cast holds because getDads only collects directives that pass isDad, and isDad
      // requires a ContainerDirective.
      ContainerDirective d = (ContainerDirective)itr.next();
      if (isDad(d))
        if (d.getValue().equals(oldURL))
        {
          // Every DAD whose URL equals oldURL exactly is renamed.
          replaceDadURL(d, newURL);
        }
    }
  }

  /**
   * Updates a sub-directive of a DAD with a new set of parameters
   */
  static public void updateDadSubDirective(ContainerDirective dad, String subDirectiveName,
                                          ParameterList params)
  {
    //get children as Iterator
    DirectiveIterator itr = dad.getChildren();

    while (itr.hasNext())
    {
      Directive d = itr.next();
      // Every direct child with a matching name, compared ignoring case, receives the same
      // ParameterList object. Nothing is added when no child matches, and nested directives are
      // not searched.
      if (d.getName().equalsIgnoreCase(subDirectiveName))
      {
        d.setParameterList(params);
      }
    }
  }

  /**
   * returns the container of the file that holds d, which may sit inside other containers
   */
  static public FileLevelContainer getFileLevelContainer(Directive d)
  {
    while (d != null && !(d instanceof FileLevelContainer))
      d = d.getParent();
    return (FileLevelContainer) d;
  }

  static public void setRBName(String fileName)
  {
    // This is static, so it changes the default bundle for every later createDefaultDad call.
    rbName = fileName;
  }

  static public void main(String[] args)
  {
    try
    {
      //test files
      String apacheConfPath = "/scratch/someuser/oracle/product/10.2.0/db_1/Apache/Apache/conf/httpd.conf";
      // The first argument, when given, overrides the configuration path.
      if (args.length > 0 && args[0] != null) apacheConfPath = args[0];

      ApacheConfig apacheConfig = new ApacheConfig(apacheConfPath);
      FileLevelContainer cntrRoot = apacheConfig.read();

      DirectiveList dList = new DirectiveList();
      getDads(cntrRoot, dList);
      DirectiveIterator itr = new DirectiveIterator(dList);

      System.out.println("begin printing all DADs ");
      while (itr.hasNext())
      {
        Directive d = itr.next();
        System.out.println ("In file " +
            getFileLevelContainer(d).getValue() +
            " : " +
            d.toStringWithIndent(true, true));
      }
      System.out.println("end of printing all DADs");

      dList = new DirectiveList();
      getHtmldbDads(cntrRoot, dList);
      itr = new DirectiveIterator(dList);

      System.out.println("begin printing all HTML DB DADs ");
      while (itr.hasNext())
      {
        Directive d = itr.next();
        System.out.println ("In file " + getFileLevelContainer(d).getValue() + " : " +
                            d.toStringWithIndent(true, true));
      }
      System.out.println("end of printing all HTML DB dads");


      //creating a new dad
      ContainerDirective dad =
          createDefaultDad("/pls/dad_one",
                         "oracle.sysman.htmldb.defaultdad");
      System.out.println("The new DAD is " + dad.toStringWithIndent(true, true));
      replaceDadURL(dad, "/pls/dad_two");

      apacheConfig.commitChanges(1,1);

      //Step 2.5: replace the dad named "/pls/dad_two" with "pls/dad_three"
      replaceDadURL(cntrRoot, "/pls/dad_two", "pls/dad_three");

      //discard the changes
      apacheConfig.cancelChanges();

      //update the password of the DAD which we just created
      ParameterList ps = new ParameterList();
      ps.add(new Parameter("PASSWORD_PLACEHOLDER"));
      updateDadSubDirective(dad, "PlsqlDatabasePassword", ps);

      //Step3: remove a DAD
      boolean isRemoved = false;
      String removeURL = "/pls/dad_two";
      isRemoved = removeDadNoCommit(cntrRoot, removeURL);
      if (isRemoved)
        System.out.println ("Dad " + removeURL + " was removed");
      else
        System.out.println ("Dad " + removeURL + " was not removed");

      //Step4: try to remove the dad once again; this should not work
      isRemoved = removeDadNoCommit(cntrRoot, removeURL);
      if (isRemoved)
        System.out.println ("Second try: Dad " + removeURL + " was removed");
      else
        System.out.println ("Second try: Dad " + removeURL + " was not removed");

      //Step5: add the dad to a configuration file
      System.out.println ("Next let's try to insert the dad to a configuration file");

      //Insert the dad into an existing file if there is one, else into a new file
      boolean confExists = false;
      itr = apacheConfig.getFileLevelContainers();
      while (itr.hasNext())
      {
        FileLevelContainer d = (FileLevelContainer) itr.next();
        //use last part of the name
        if (! ((d.getValue()).indexOf("marvel.conf") > -1))
          continue;
        else
        {
          //don't insert duplicates
          if (! dadExists(d, dad.getValue()))
          {
            d.add(dad);
            System.out.println ("adding  " + dad.toStringWithIndent(true, true)
                                + " to existing " +  d.getValue());
          }
          else
            System.out.println("Cannot add duplicate " + dad.toStringWithIndent(true, true)
                             + " to " + d.getValue());
          // This is set even when the DAD is a duplicate, so no new include file is created.
          confExists = true;
          break;
        }
      }

      if (!confExists)
      {
        //don't insert a dad which exists already
        if (! dadExists(apacheConfig.getRootFileLevelContainer(), dad.getValue()))
        {
          String confFilePath = "/scratch/someuser/product/10.1.0/db_2/Apache/modplsql/conf/marvel.conf";
          // The new file is reached through an Include directive added to the root container.
          IncludeDirective conf = DirectiveFactory.createIncludeDirective(confFilePath);
          (conf.getIncludedConfig()).add(dad);
          apacheConfig.getRootFileLevelContainer().add(conf);
          System.out.println ("adding  " + dad.toStringWithIndent(true, true)  +
                            " to new file" + conf.getIncludedConfig().getValue());
        }
      }


      //commit the changes in a temporary file
      apacheConfig.writeChangesToTempFile();
      //commit the changes
      apacheConfig.commitChanges(1, 1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Checks if the dad root with input root directive exists.
   */
  public static boolean dadExists(ContainerDirective root, String url)
  {
    boolean exists = false;
    // A null root or url counts as existing, so the insert paths in main skip adding.
    if (root == null || url == null)
      return true;

    if (isDad(root) && root.getValue() == url)
      exists = true;

    DirectiveList dadList = new DirectiveList();
    getDads(root, dadList);
    DirectiveIterator itr = new DirectiveIterator(dadList);
    while (itr.hasNext())
    {
      Directive d = itr.next();
      // For non-null input, the result is decided here with equals.
      if (d.getValue().equals(url))
      {
        exists = true;
        break;
      }
    }//while

    return exists;
  }

}
