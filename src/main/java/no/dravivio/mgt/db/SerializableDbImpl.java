/*
 * Keeps managed objects and their resources as serialized Java files under one root directory.
 * init creates the root, loads or creates the DBConfig.dat id counter and registers a default
 * DBResource; each resource is stored as a ".rid" file next to a directory of the same name, and
 * each object is a ".mbn" file in that directory named from its object id. create builds an object
 * by reflection, gives it an id from the counter when the caller gave none and stores it through
 * insertMBean, while getMBean, updateMBean, delete and find read those files back. init must run
 * first because it sets the root path that every other method builds on, and every public method
 * that reads or writes files, apart from init, is synchronized on the instance, so they share
 * currentPath and sequenceNumber safely.
 */
package no.dravivio.mgt.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;
import java.util.Vector;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBean;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.RuntimeErrorException;
import no.dravivio.mgt.RuntimeMBeanException;
import no.dravivio.mgt.impl.DBResource;
import no.dravivio.mgt.query.QueryPath;

import org.apache.log4j.Category;

public class SerializableDbImpl extends AbstractContainerDB
{
  private static Category cat=Category.getInstance("mgt.db.MBeanContainerDB");
  /**
   * Next number generateOID hands out as an object id; loaded from DBConfig.dat by init and
   * written back after every increment, so numbering continues across restarts.
   */
  private int sequenceNumber=0;
  /**
   * Root directory of the store, set by init; every path in the other methods is built from it.
   */
  private String currentPath=null;
  /**
   * Resource that create stores objects under when the caller's MOID carries no RID.
   */
  private RID defaultRID=new RID("DBResource");

  /** SerializableDbImpl constructor */
  public SerializableDbImpl()
  {
    if (cat.isDebugEnabled())
    	cat.debug("Constructor SerializableDbImpl called....");

  }

  /**
   * Keeps nothing from the factory; create builds objects by reflection instead.
   */
  public void setMBeanFactory(MBeanFactory factory)
  {
  }

  /** Override see AbstractContainerDB */
  @Override
  public void init(Properties properties,MBeanContainer container) throws AxxException
  {
    // Falls back to a path relative to the working directory when the property is unset.
    String path=properties.getProperty("MBean.db.path","../res/DB/mbean");
    currentPath=path;
    File root=new File(currentPath);

    // mkdirs also creates missing parents; if a plain file sits at the path it returns false and
    // init fails.
    if (!root.isDirectory())
    {
      // Check if it is possible to create the actual directory
      if (!root.mkdirs())
      {
        cat.error("Unable to create directory:"+path);
        throw new AxxException("Unable to create directory:"+path);
      }
    }
    // DBConfig.dat holds a single serialized int, the id counter.
    File conf=new File(currentPath,"DBConfig.dat");
    if (conf.isFile())
    {
      ObjectInputStream input=null;
      boolean isError=false;
      IOException ioEx=null;
      try
      {
        input=new ObjectInputStream(new FileInputStream(conf));
        // Restores the counter so ids already handed out in an earlier run are not issued again.
        sequenceNumber=input.readInt();
      }catch(IOException ex)
      {
        cat.error("init: could not read: "+conf,ex);
        isError=true;
        ioEx=ex;
      }finally
      {
        if (input!=null)
        {
			try {
				input.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
        }
        // The error is rethrown from finally, after the stream is closed, so a failed read never
        // leaves the file open; isError and ioEx are always set together.
        if ((isError)&&(ioEx!=null))
          throw new AxxException(new Msg(1,-10000,"init: could not read: "+conf,ioEx));
      }

    }else
    {
      try
      {
        // createNewFile returns false when something already exists at the path, for example a
        // directory named DBConfig.dat, since isFile was false.
        if (!conf.createNewFile())
        {
          cat.error("init: could not write: "+conf);
          throw new AxxException(new Msg(1,-10000,"init: could not write: "+conf));
        }else
        {
          ObjectOutputStream output=null;
          boolean isError=false;
          IOException ioEx=null;
          try
          {
            //Make sure that the directory is writable
            output=new ObjectOutputStream(new FileOutputStream(conf));
            // A new store starts its counter at 0.
            output.writeInt(sequenceNumber);
          }catch(IOException ex)
          {
            cat.error("init: could not write: "+conf,ex);
        	isError=true;
          	ioEx=ex;
          }finally
          {
            // An IOException from close falls to the outer catch and becomes an AxxException as
            // well.
            if (output!=null)
              output.close();
            if ((isError)&&(ioEx!=null))
              throw new AxxException(new Msg(1,-10000,"init: could not write: "+conf,ioEx));
          }
        }
      }catch(IOException ex)
      {
        cat.error("init: could not write: "+conf,ex);
        throw new AxxException(new Msg(1,-10000,"init: could not write: "+conf,ex));
      }
    }
    try
    {
      // Runs on every init; insertMResource leaves an existing .rid file untouched, so a restart
      // keeps the stored resource. Failures are only logged and init still succeeds.
      insertMResource(new DBResource());
    }catch(Exception ex)
    {
      cat.error("Unable to create DBResource");
    }
  }

  /** Override see AbstractContainerDB */
  public synchronized void insertMResource(ManagedResource mr) throws DBErrorException
  {
    // Creates the resource directory if needed and writes the .rid file only when none exists, so
    // inserting the same RID twice keeps the first stored object.
    if (cat.isDebugEnabled())
      cat.debug("insertMResource(mr.RID:"+mr.getRID().getId()+")");
    File mResourceDir=new File(currentPath+File.separator+(mr.getRID()).toString());
    if (!mResourceDir.isDirectory())
      mResourceDir.mkdirs();
    File mResource=new File(currentPath,(mr.getRID()).toString()+".rid");
    if (!mResource.exists())
    {
      ObjectOutputStream dataOut=null;
      try
      {
        dataOut=new ObjectOutputStream(new FileOutputStream(mResource));
        dataOut.writeObject(mr);
        dataOut.flush();
      }catch(FileNotFoundException ex)
      {
        cat.error("insertMResource:FileNotFoundException",ex);
        throw new DBErrorException("File not found "+mResource.toString());
      }catch(IOException ex)
      {
        cat.error("insertMResource:IOException",ex);
        throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());        
      }finally
      {
        if (dataOut!=null)
			try {
				dataOut.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
        
      }
    }
  }

  /** Override see AbstractContainerDB */
  public synchronized Mo create(MOID moid,Object[] params,Class[] sigs) throws ReflectionException,MBeanException,InstanceAlreadyExistsException,InstanceNotFoundException,DBErrorException
  {
    if (cat.isDebugEnabled())
    	cat.debug("create called...");
    Class beanClass=null;
    Constructor theConstr=null;
    Mo instance=null;
    OID oid=moid.getObjectId();
    RID resource=moid.getResourceId();
    // With no RID the MOID is rebuilt with the same class name and id under the default resource,
    // so every later path uses it.
    if (resource==null)
    {
      resource=defaultRID;
      moid=new MOID(moid.getClassname(),(oid==null)?null:oid.getId(),resource);
      if (cat.isDebugEnabled())
        cat.info("No RID, using default resource!");
    }

    // A resource counts as present only if both its directory and its .rid file exist; otherwise
    // nothing is built.
    File resourceDir=new File(currentPath+File.separator+resource.getId());
    File resourceFile=new File(currentPath+File.separator+resource.getId()+".rid");
    if (!(resourceDir.isDirectory())||(!resourceFile.isFile()))
    {
      cat.info("create() could not find the resource object! Throwing DBErrorException...");
      throw new DBErrorException("Resource object does not exist");
      }

    // Only an id given by the caller is checked; getMBean throws InstanceNotFoundException when no
    // file exists, which is swallowed here to mean the id is free, while a DBErrorException from a
    // broken file propagates.
    if ((oid!=null)&&(oid.getId()!=null))
    {
      try
      {
        Mo result=getMBean(moid);
        if (result.getId().equals(moid))
        {
          throw new InstanceAlreadyExistsException("Mo already exists");
        }
      }catch(InstanceNotFoundException ex) {}
    }
    try
    {
      // sigs picks the public constructor and params are passed to it; with both null, as from
      // create(MOID), the no-argument constructor is used.
      beanClass=Class.forName(moid.getClassname());
      theConstr=beanClass.getConstructor(sigs);
      instance=(Mo)theConstr.newInstance(params);
    }catch(InvocationTargetException ex)
    {
      cat.error("create caught InvocationTargetException. moid="+moid,ex);
      Throwable t=ex.getTargetException();
      if (t instanceof RuntimeException)
      {
        cat.error("TargetException was RuntimeException. moid="+moid,ex);
        throw new RuntimeMBeanException((RuntimeException)t);
      }else if (t instanceof Error)
      {
        cat.error("TargetException was Error. moid="+moid,ex);
        throw new RuntimeErrorException((Error)t);
      }else
      {
        cat.error("InvocationTargetException  moid="+moid,ex);
        throw new MBeanException(ex,ex.getMessage());
      }
    }catch(Exception ex)
    {
      cat.error("create caught "+ex.getClass().getName()+". moid="+moid,ex);
      throw new ReflectionException(ex);
    }
    try
    {
      // A new OID is drawn from the persistent counter only when the caller gave none; numbers
      // already stored under an id the caller gave are skipped.
      if ((oid==null)||(oid.getId()==null))
        do
          oid=generateOID();
        while (new File(resourceDir,oid.getId()+".mbn").exists());
      ((MBean)instance).setId(new MOID(moid.getClassname(),oid.getId(),resource));
      // The id is set first because insertMBean takes the resource directory and file name from
      // the bean's own id.
      insertMBean(instance);
    }catch(IOException ex)
    {
      cat.error("create:IOException. Throwing DBErrorException...",ex);
      throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());      
    }

    return instance;
  }

  /** Override see AbstractContainerDB */
  public synchronized Mo create(MOID moid) throws ReflectionException,MBeanException,InstanceAlreadyExistsException,InstanceNotFoundException,DBErrorException
  {
    // Null arguments select the no-argument constructor in the full create.
    return create(moid,null,null);
  }

  /** Override see AbstractContainerDB */
  public synchronized void delete(MOID moid) throws DBErrorException
  {
    if (cat.isDebugEnabled())
      cat.debug("delete("+moid+") called....");
    String beanClass=moid.getClassname();
    OID oid=moid.getObjectId();
    RID resource=moid.getResourceId();
    Mo theBean=null;

    // RID, OID and class name must all be present, since each one is needed to locate and verify
    // the stored file.
    if (resource==null) {
      cat.error("delete(MOID):MOID.RID is null. Throwing DBErrorException.");
      throw new DBErrorException("Resorce cannot be found... (RID is null)");
    }
    if (oid==null) {
      cat.error("delete(MOID):MOID.OID is null. Throwing DBErrorException.");
      throw new DBErrorException("Object cannot be found... (OID is null)");
    }

    if (beanClass==null) {
      cat.error("delete(MOID):MOID.Classname is null. Throwing DBErrorException.");
      throw new DBErrorException("Unable to located MBean... (Classname is null)");
    }

    File resourceDir=new File(currentPath+File.separator+resource.getId());
    if (!resourceDir.isDirectory())
    {
    	cat.info("delete(MOID):The given resource does not exist. Throwing DBErrorException.");
    	throw new DBErrorException("Resorce cannot be found...("+resource.getId()+")");
    }

    // Uses the same name conversion as insertMBean, so an id containing ':' finds its '$' file.
    File beanInstance=new File(resourceDir,convertToLegalFileName(oid.getId())+".mbn");
    if (!beanInstance.isFile())
    {
      cat.info("delete(MOID):The given object does not exists. Throwing DBErrorException.");
      throw new DBErrorException("MBean cannot be found...("+oid.getId()+")");
    }
    ObjectInputStream input=null;

    try
    {
      // The stored object is read only to check its class name before the file is removed.
      input=new ObjectInputStream(new FileInputStream(beanInstance));
      theBean=(Mo)input.readObject();
      input.close();

    }catch (IOException ex)
    {
      String s="IOException caught in delete(moid)--->"+ex.getMessage();
      cat.error(s);
      if (input!=null)
        try
        {
          input.close();
        }catch(IOException i)
        {
          i.printStackTrace();
        }
      throw new DBErrorException(s);

    }catch (ClassNotFoundException ex)
    {
      String s="ClassNotFoundException caught in delete(moid)--->"+ex.getMessage();
      cat.error(s);
      if (input!=null)
        try
        {
          input.close();
        }catch(IOException i)
        {
          i.printStackTrace();
        }
      throw new DBErrorException(s);
    }

    // A class name that differs from the stored one leaves the file in place and throws.
    if (!theBean.getId().getClassname().equals(beanClass))
    {
      String s="The specified classname didn't match the DBClassName...";
      s+="("+theBean.getId().getClassname()+","+beanClass+")";
      cat.error(s);
      throw new DBErrorException(s);
    }

    // Delete the file!
    if (!beanInstance.delete())
    {
      cat.error("Unable to delete instance...");
      throw new DBErrorException("Unable to delete instance....");
    }else
    {
      if (cat.isDebugEnabled())
        cat.debug("MOID deleted: "+moid.toString());
    }
  }

  /** Override see AbstractContainerDB */
  public synchronized ManagedResource getMResource(RID rid) throws DBErrorException,InstanceNotFoundException
  {
    // Each call deserializes a new copy and calls init on it with two null arguments before
    // returning it.
    File mResource=new File(currentPath,rid.toString()+".rid");
    if (mResource.exists())
    {
      ObjectInputStream inputStream=null;
      try
      {
        inputStream=new ObjectInputStream(new FileInputStream(mResource));
        ManagedResource resource=(ManagedResource)inputStream.readObject();
        cat.debug("init called....");
        resource.init(null,null);
        inputStream.close();
        return resource;
      }catch(ClassNotFoundException ex)
      {
        cat.error("getMResource:ClassNotFoundException. Throwing DBErrorException...",ex);
        try
        {
          if (inputStream!=null)
            inputStream.close();
        }catch(IOException ioEx)
        {ioEx.printStackTrace();}
        throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());
      }catch(IOException ex)
      {
        cat.error("getMResource:IOException. Throwing DBErrorException...",ex);
        try
        {
          if (inputStream!=null)
            inputStream.close();
        }catch(IOException ioEx)
        {ioEx.printStackTrace();}
        throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());        
      }
    }
    // Reached only when no .rid file exists; read failures throw DBErrorException earlier.
    cat.error("getMResource() could not find the instance. Throwing InstanceNotFoundException...");
    throw new InstanceNotFoundException("ManagedResource:"+rid.toString());
  }

  /** Override see AbstractContainerDB */
  public synchronized ManagedResource[] getAllManagedResource()
  {
    // Lists the .rid files in the root and loads each through getMResource; a resource that fails
    // to load is logged and skipped, so the array may be shorter than the file list, and it is
    // empty when the root is not a directory.
    if (cat.isDebugEnabled())
      cat.debug("getAllManagedResource called...");
    Vector<String> rids=new Vector<String>();
    File dir=new File(currentPath);
    if (dir.isDirectory())
    {
      String[] fileNames=dir.list(
          
              new FilenameFilter()
              {
          		  public boolean accept(File filedir, String filename)
                  {
                    if (filename.lastIndexOf(".rid",filename.length())==-1)
                      return false;
                    else
                      return true;
                  }
              }
      				
      );
      for (int i=0;i<fileNames.length;i++)
      {
        cat.debug("getAllManagedResource:File "+fileNames[i]);
        // For "DBResource.rid" idx is 10 and the RID becomes "DBResource"; a name that is just
        // ".rid" gives idx 0 and is skipped.
        int idx=fileNames[i].lastIndexOf(".rid",fileNames[i].length());
        if (idx>0)
        {
          rids.add(fileNames[i].substring(0,idx));
        }
      }
    }else
    {
      cat.error("getAllManagedResource"+currentPath+" is not a directory");
    }
    Vector<ManagedResource> retValue=new Vector<ManagedResource>(rids.size());

    for (int i=0;i<rids.size();i++)
    {
      try
      {
        ManagedResource resource=getMResource(new RID(rids.get(i)));
          retValue.add(resource);
      }catch(Exception ex)
      {
        cat.error("getAllManagedResource: exception",ex);
      }
    }

    ManagedResource[] managedResource=new ManagedResource[retValue.size()];

    for (int i=0;i<retValue.size();i++)
    {
      managedResource[i]=retValue.get(i);
    }

    return managedResource;
  }

  /**
   * update all attributes in the database
   * @param bean       the Mo that should be updated
   * @exception DBErrorException in cases of I/O errors
   * @exception InstanceNotFoundException if no instance of Mo could
   *                         be found inside the database
   */
  public synchronized void updateMBean(Mo bean) throws InstanceNotFoundException,DBErrorException
  {
    // Used only as an existence check: getMBean throws InstanceNotFoundException when no file
    // exists, so an update never creates a new object.
    getMBean(bean.getId());

    insertMBean(bean);

  }

  /**
   * Insert a new instance of Mo into the local database
   * @param bean      the Mo that should be inserted into the local database
   * @exception DBErrorException If the DB system was unable to store the wanted
   *                          Mo into the local storage
   */
  public synchronized void insertMBean(Mo bean) throws DBErrorException
  {
    if (cat.isDebugEnabled())
      cat.debug("insertMBean(Mo:"+bean.toString()+")");
    // The resource directory must already exist; the .mbn file is written whether or not it
    // exists, so the same call stores new objects and overwrites old ones.
    RID rid=bean.getId().getResourceId();
    File mResourceDir=new File(currentPath+File.separator+rid.getId());

    if (mResourceDir.isDirectory())
    {
      // Throws IllegalArgumentException, which is unchecked, for ids containing characters that
      // convertToLegalFileName rejects.
      String mbnName=convertToLegalFileName(bean.getId().getObjectId().getId());
      File mBean=new File(mResourceDir,mbnName+".mbn");
      ObjectOutputStream dataOut=null;
      try
      {
        dataOut=new ObjectOutputStream(new FileOutputStream(mBean));
        dataOut.writeObject(bean);
        dataOut.flush();
      }catch(FileNotFoundException ex)
      {
        cat.error("insertMBean:FileNotFoundException. MOID="+bean.getId(),ex);
        throw new DBErrorException("File not found "+mBean.toString());
      }catch(IOException ex)
      {
        cat.error("insertMBean:IOException. MOID="+bean.getId(),ex);
        throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());        
      }finally
      {
        if (dataOut!=null)
			try {
				dataOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}      
      }
    }else
    {
      cat.error("insertMBean cpuld not find the direcotry "+mResourceDir+". Thrownig DBErrorException");
      throw new DBErrorException("Directory "+mResourceDir+" not found!");
    }
  }

  /** Override see AbstractContainerDB */
  public synchronized Mo getMBean(MOID moid) throws DBErrorException,InstanceNotFoundException
  {
    if (cat.isDebugEnabled())
      cat.debug("getMBean("+moid.toString()+") called...");
    // Builds root/resource/objectid.mbn, with ':' in the id mapped to '$' as insertMBean does.
    String path=currentPath+File.separator+moid.getResourceId();
    path+=(File.separator+convertToLegalFileName(moid.getObjectId().getId())+".mbn");
    File mBean=new File(path);
    if (mBean.exists())
    {
      ObjectInputStream inputStream=null;
        try
		{
          inputStream=new ObjectInputStream(new FileInputStream(mBean));
          Mo theBean=(Mo)inputStream.readObject();
          inputStream.close();
          return theBean;
        }catch(ClassNotFoundException ex)
        {
          cat.error("getMBean:ClassNotFoundException. Throwing DBErrorException...",ex);
          if (inputStream!=null)
          	try {
				inputStream.close();
			} catch (IOException ioEx) {
			
				ioEx.printStackTrace();
			}
          throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());
        }catch(IOException ex)
        {
          cat.error("getMBean:IOException. Throwing DBErrorException...",ex);
          if (inputStream!=null)
            try {
				inputStream.close();
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
          throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());        
        }
    } else
      cat.debug("getMBean throws InstanceNotFoundException ("+path+")");
    throw new InstanceNotFoundException("MBean:"+mBean.toString());
  }

  /**
   * Does nothing; every change is written to disk at once by the other methods.
   */
  public void update()
  {
  }

  /**
   * Removes every file in the resource directory, then the directory, then the .rid file; the
   * first failure throws and leaves the remaining entries in place.
   */
  public synchronized void deleteMResource(RID rid) throws DBErrorException, InstanceNotFoundException
  {
      File mResourceDir=new File(currentPath+File.separator+rid.getId());
      if (mResourceDir.isDirectory())
      {
        File[] files=mResourceDir.listFiles();
        // File.delete on a subdirectory succeeds only if it is empty; objects are stored flat, so
        // the directory normally holds only .mbn files.
        for (int i=0;i<files.length;i++)
        {
          try
          {
            if (!files[i].delete())
            {
            	cat.error("deleteMResource. Unable to delete file. Throwing DBErrorException");
            	throw new DBErrorException(files[i].toString()+" could not be deleted");
            }
          }catch(SecurityException ex)
          {
        	  cat.error("deleteMResource:SecurityException. Throwing DBErrorException",ex);
              throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());              
          }
        }
        try
        {
          if (!mResourceDir.delete())
          {
        	  cat.error("deleteMResource. Unable to delete direcotry. Throwing DBErrorException");
          	  throw new DBErrorException(mResourceDir.toString()+" could not be deleted");
          }
        }catch(SecurityException ex)
        {
        	cat.error("deleteMResource:SecurityException. Throwing DBErrorException",ex);
            throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());            
        }
        // The directory and its objects are already gone when a missing .rid file leads to
        // InstanceNotFoundException.
        File mResource=new File(currentPath+File.separator+rid.getId()+".rid");
        if (mResource.isFile())
        {
          try
          {
            if (!mResource.delete())
            {
            	cat.error("deleteMResource throws DBErrorException. Unable to delete rid file.");
            	throw new DBErrorException("No delete");
            }
          }catch(SecurityException ex)
          {
        	  cat.error("deleteMResource caught SecurityException. Throwing DBErrorException",ex);
              throw new DBErrorException(ex.getClass().getName()+":"+ex.getMessage());              
          }
        }else
        {
        	cat.error("deleteMResource throws InstanceNotFoundException. No rid file...");
            throw new InstanceNotFoundException(rid.getId()+" files could not be found");
        }
      }else
      {
    	  // Nothing is deleted when the resource directory is missing.
    	  cat.error("deleteMResource throws InstanceNotFoundException. (RID:"+rid.getId()+")");
    	  throw new InstanceNotFoundException("Resource directory not found");
      }
  }


  public MOIDList find(MOID moid,QueryPath path)
  {
    // Path queries always give an empty list.
    return new MOIDList();
  }


  /**
   * Matches on the MOID's resource, object id and class name, each acting as a wildcard when null;
   * the query argument is not read.
   */
  public synchronized MOIDList find(MOID moid,QueryExp query)
  {
    String resource=null;
    String object=null;
    String classname=null;
    MOIDList moidList=new MOIDList();
    if (moid==null)
      throw new IllegalArgumentException("MOID cannot be null!");
    if (moid.getObjectId()!=null)
      object=moid.getObjectId().getId();
    if (moid.getResourceId()!=null)
      resource=moid.getResourceId().getId();
    classname=moid.getClassname();
    // With a resource given, only its directory is searched, and a missing directory gives an
    // empty list.
    if (resource!=null)
    {
      File resourceDir=new File(currentPath,resource);
      if (!resourceDir.exists())
        return moidList;
      else
        return findInResource(resourceDir,object,classname);
    } else
    {
      File rootDir=new File(currentPath);
      File[] allFiles=rootDir.listFiles();
      // Only directories are searched, so .rid files and DBConfig.dat in the root are skipped.
      for (int i=0;i<allFiles.length;i++)
      {
        if (allFiles[i].isDirectory())
        {
          MOIDList moids=findInResource(allFiles[i],object,classname);
          moidList.addAll(moids);
        }
      }
      return moidList;
    }
  }

  private MOIDList findInResource(File dir,String oid,String className)
  {
    MOIDList moidList=new MOIDList();
    // With an object id only its one file is checked; otherwise every plain file in the directory
    // is read.
    if (oid!=null)
    {
      File oidFile=new File(dir,convertToLegalFileName(oid)+".mbn");
      if (oidFile.exists())
      {
        MOID found=findInFile(oidFile,className);
        if (found!=null)
          moidList.add(found);
      }
    } else
    {
      File []allFiles=dir.listFiles();
      for (int i=0;i<allFiles.length;i++)
      {
        if (allFiles[i].isDirectory())
          continue;
        MOID newMoid=findInFile(allFiles[i],className);
        if (newMoid!=null)
          moidList.add(newMoid);
      }
    }

    return moidList;
  }

  /**
   * Returns the stored MOID when className is null or equal to the stored class name, otherwise
   * null; files that cannot be read are logged and also give null, so one bad file does not stop a
   * search.
   */
  private MOID findInFile(File file,String className)
  {
    ObjectInputStream input=null;
    try
    {
      input=new ObjectInputStream(new FileInputStream(file));
      Mo theBean=(Mo)input.readObject();
      input.close();
      MOID moid=theBean.getId();
      if (className==null)
        return moid;
      else if (className.equals(moid.getClassname()))
        return moid;
      else
        return null;
    }catch(IOException ex)
    {
      if (input!=null)
        try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
      cat.error("findInFile caught IOException. className="+className,ex);
      return null;
    }catch(ClassNotFoundException ex)
    {
      if (input!=null)
        try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
      cat.error("findInFile caught ClassNotFoundException className="+className,ex);
      return null;
    }

  }

  /**
   * Generates a new unique OID
   * @return          a new unique OID
   * @exception IOException If the DB system was unable to generate a new unique
   *                          OID
   */
  private synchronized OID generateOID() throws IOException
  {
    // The OID handed out is the counter value before the increment, so with sequenceNumber at 5
    // the new OID is "5" and DBConfig.dat then holds 6.
    OID oid=new OID(sequenceNumber+"");
    // The counter is written out at once so a restart never reissues a number; if the write fails,
    // the in-memory counter stays incremented and the IOException reaches create.
    sequenceNumber++;
    File conf=new File(currentPath,"DBConfig.dat");
    ObjectOutputStream output=null;
    try
    {
      output=new ObjectOutputStream(new FileOutputStream(conf));
      output.writeInt(sequenceNumber);
      output.close();
    }catch(IOException ex)
    {
      if (output!=null)
        output.close();

      cat.fatal("generateOID()->IOException:Unable to generate new OID");
      throw ex;
    }
    if (cat.isDebugEnabled())
      cat.debug("generateOID():new sequencenumber generated:"+sequenceNumber);
    return oid;
  }

  /**
   * Rejects ids containing \ / * ? " < > | and maps each ':' to '$', so "a:b" is stored as
   * "a$b.mbn"; every lookup uses the same mapping.
   */
  private String convertToLegalFileName(String fileName)
  {
    char[]illegal={'\\','/','*','?','"','<','>','|'};
    boolean occurs=false;
    // The loop stops at the first rejected character it finds.
    for (int i=0;(i<illegal.length)&&(!occurs);i++)
      occurs=(fileName.indexOf(illegal[i])!=-1);

    if(occurs)
    {
      throw new IllegalArgumentException("Invalid character in filename!");
    }else
      return fileName.replace(':','$');
  }

}
