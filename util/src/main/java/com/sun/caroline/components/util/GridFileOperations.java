package com.sun.caroline.components.util;

import com.sun.caroline.platform.Grid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavResource;

/** 
 * This class provides a Jave like file abstraction for accessing grid resources.
 */
public class GridFileOperations 
{

    /**
     * Tells copy which side of the source and destination paths is local.
     */
    public enum Direction {TO_GRID,  GRID_TO_GRID, FROM_GRID};

    Grid grid;
    String custid;

    WebdavResource baseWdr;
    
    /**
     * Every instance talks to the WebDAV host set by the system property
     * com.sun.caroline.webdav.host (this default when unset) over HTTPS, since the password goes
     * with every request; the URL is host/customerId/fileSystemName.
     */
    String host = System.getProperty("com.sun.caroline.webdav.host", "https://203.0.113.10:8080");

    HttpURL serverURL;
    /**
     * Construct a GridFileOperations object for accessing grid resources
     * 
     * @param grid the grid associated with the file system this instance will operate on
     * @param passwd the file system password
     * @param fileSystemName the file system this instance will operate on.
     * @throws IOException
     */
    public GridFileOperations(Grid grid, String passwd, String fileSystemName) 
    throws IOException
    {
        if(grid == null)
        {
            throw new IllegalArgumentException("The grid parameter must not be null.");
        }
        
        custid = grid.getCustomerId();
        
        if(passwd == null){
            throw new IllegalArgumentException("The password parameter must not be null.");
        }
        
        try
        {
            // An http host fails here: HttpsURL takes only the https scheme.
            serverURL = new HttpsURL(host + "/" + custid + "/" + fileSystemName);
            // The customer id doubles as the WebDAV user name.
            serverURL.setUserinfo(custid, passwd);

            baseWdr = new WebdavResource(serverURL, true);
        }
        catch(URIException ex)
        {
            ex.printStackTrace();
            throw new IllegalArgumentException("Unable to contruct Grid URL for file transfer", ex);
        }
        
    }
    
    /**
     * This operations performs a 'cp -r'. It will copy local files 
     * to a grid, a grid file to another grid location or a grid file to a local location.
     * 
     * @param src the source path (local for TO_GRID, grid otherwise)
     * @param dst the destination path (local for FROM_GRID, grid otherwise)
     * @param direction
     * @throws IOException
     */
    public void copy(String src, String dst, Direction direction)
    throws IOException
    {
        // A null direction throws NullPointerException from the switch.
        switch(direction)
        {
            case TO_GRID:
            {
                copyToGrid(this.baseWdr, dst, new File(src));
                break;
            }
            case FROM_GRID:
            {
                if (!copyFromGrid(this.baseWdr, src, new File(dst))) {
                    throw new IOException("Copy from grid failed");
                }
                break;
            }
            case GRID_TO_GRID:
            {
                // Building either path creates any missing parent collections as a side effect.
                WebdavResource srcWdr = this.buildPath(this.baseWdr, src);
                WebdavResource dstWdr = this.buildPath(this.baseWdr, dst);
                
                if (!remoteCopy(srcWdr, dstWdr)) {
                    throw new IOException("Copy within the grid failed");
                }
            }
        }        
    }

    /**
     * This method is used to copy the contents of an input stream to the grid.
     * Copying files directly via an input stream is more efficient that staging 
     * the file locally and then copying it to the grid.
     * 
     * @param inputStream the source (data) for the copy operation
     * @param dst
     * @throws HttpException
     * @throws IOException
     */
    public void copyStreamToGrid(InputStream inputStream, String dst)
    throws HttpException, IOException
    {
        WebdavResource r = buildPath(this.baseWdr, dst);
        // Read once, so that a retry sends the whole content again.
        byte[] data = inputStream.readAllBytes();
        
        // Up to five attempts; only HttpRecoverableException is retried, and the fifth failure is
        // rethrown with it as cause.
        for (int i = 0; i < 5; i++) 
        {
            try 
            {
                if (!r.putMethod(data)) {
                    throw new HttpException("failed to put resource: " + r.getStatusMessage());
                }
            
                break;
            } 
            catch (HttpRecoverableException retry) 
            {
                if (i == 4) {
                    HttpException e = new HttpException("failed to delete resource after 5 tries");
                    e.initCause(retry);
                    throw e;
                }
            }
        }        
    }

    /**
     * This method is used to copy the contents of a grid file, locally.
     * Copying files directly via an output stream is more efficient that 
     * copying the file from the grid and staging it locally.
     * 
     * @param src the source (data) for the copy operation
     * @param outputStream the destinatinon for the copy operation
     * @throws HttpException
     * @throws IOException
     */
    public void copyGridToStream(String src,  OutputStream outputStream)
    throws HttpException, IOException
    {
        // Like exists, this creates no missing folders.
        WebdavResource r = new WebdavResource(baseWdr.getHttpURL(),
                (baseWdr.getPath() + "/" + src).replaceAll("/+", "/"), true);
                
        for (int i = 0; i < 5; i++)
        {
            try
            {
                r.getMethodData().transferTo(outputStream);

                break;
            }
            catch (HttpRecoverableException retry)
            {
                if (i == 4)
                {
                    HttpException e = new HttpException("failed to delete resource after 5 tries");
                    e.initCause(retry);
                    throw e;
                }
            }
        }
        
    }    
    
    
    /**
     * This method is used to remove a grid file or directory
     * 
     * @param file
     * @throws HttpException
     * @throws IOException
     */
    public void remove(String file)
    throws HttpException, IOException
    {
        // Like exists, this creates no missing folders.
        WebdavResource srcWdr = new WebdavResource(baseWdr.getHttpURL(),
                (baseWdr.getPath() + "/" + file).replaceAll("/+", "/"), true);

        
        for (int i = 0; i < 5; i++) 
        {
            try 
            {
                if (!srcWdr.deleteMethod()) {
                    throw new HttpException("failed to delete resource: " + srcWdr.getStatusMessage());
                }
            
                break;
            } 
            catch (HttpRecoverableException retry) 
            {
                if (i == 4) {
                    HttpException e = new HttpException("failed to delete resource after 5 tries");
                    e.initCause(retry);
                    throw e;
                }
            }
        }                
    }
    
    /**
     * This method is used to move or rename a grid file or directory
     * 
     * @param srcfile grid file to move
     * @param destfile new location of the grid file
     * @return true if the move was successful
     * @throws HttpException
     * @throws IOException
     */
    public boolean move(String srcfile, String destfile) throws HttpException, IOException {

            WebdavResource srcWdr = this.buildPath(this.baseWdr, srcfile);
            WebdavResource destWdr = this.buildPath(this.baseWdr, destfile);

            for (int i = 0; i < 5; i++)
            {
                try
                {
                    // The move runs on the base resource using the absolute paths of both built
                    // resources.
                    return baseWdr.moveMethod(srcWdr.getPath(), destWdr.getPath());
                }
                catch (HttpRecoverableException retry)
                {
                    if (i == 4)
                    {
                        HttpException e = new HttpException("failed to delete resource after 5 tries");
                        e.initCause(retry);
                        throw e;
                    }
                }
            }
            
            // Reached only if the loop ends without returning or throwing.
            return false;
    }
    
    /**
     * This method returns true if the grid file or directory exists.
     * 
     * @param file
     * @return true if the file or directory exists
     * @throws HttpException
     * @throws IOException
     */
    public boolean exists(String file) throws HttpException, IOException{
    	// Unlike buildPath, this creates no missing folders; empty segments are dropped.
    	WebdavResource srcWdr = new WebdavResource(baseWdr.getHttpURL(),
    	        (baseWdr.getPath() + "/" + file).replaceAll("/+", "/"), true);
    	return srcWdr.exists(); 
    }
    
    /**
     * This method will make a file/directory based on a path
     * 
     * @param path
     * @return always true
     * @throws HttpException
     * @throws IOException
     */
    public boolean mkdirs(String path)
            throws HttpException, IOException 
    {
            // Each path segment gets its own MKCOL, so "a/b/c" issues three requests; the result
            // of each is ignored and the method returns true.
            StringTokenizer tok = new StringTokenizer(path, "/");
            
            WebdavResource wdr = this.baseWdr;

            while (tok.hasMoreTokens()) 
            {
                    String token = tok.nextToken();
                    
                    wdr = new WebdavResource(wdr.getHttpURL(), wdr.getPath() + "/" + token, true);
                                        
                    wdr.mkcolMethod();

            }
            
            return true;
    }

    /**
     * Recursive: a local directory becomes a collection under wdr and each child is copied into it
     * by name.
     */
    private void copyToGrid(WebdavResource wdr, String remoteName, File localFile)
    throws HttpException, IOException
    {
        for(int i = 0; i < 5; i++)
        {
            try
            {
                if (wdr.isCollection()) 
                {
                    WebdavResource r = buildPath(wdr, remoteName);

                    if (localFile.isDirectory())
                    {
                        r.mkcolMethod();

                        File[] files = localFile.listFiles();
                        for (File file: files) 
                        {
                            copyToGrid(r, file.getName(), file);
                        }
                    } 
                    else
                    {
                        // A local file aimed at a collection recurses with the built resource; if
                        // that is a collection the file lands in it under its own name, otherwise
                        // the file is put there.
                        copyToGrid(r, localFile.getName(), localFile);
                    }
                } 
                else
                {
                    if (localFile.isDirectory())
                    {
                        throw new IOException("cannot replace a remote file with a collection: " + wdr.getName());
                    }

                    boolean result = wdr.putMethod(localFile);
                    String s = result ? " succeeded" : " failed";

                    if(!result)
                        throw new IOException("Copy of " + localFile.getName() + s + ": "
                                              + wdr.getStatusMessage());
                }

                return;
            }
            catch(HttpRecoverableException retry)
            {
                if(i == 4)
                {
                    throw new IOException("Copy to grid failed", retry);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                throw new IOException("Copy to grid failed!", ex);
            }
        }
    }

    /**
     * Returns false instead of throwing; copy turns a false result into an IOException.
     */
    private boolean copyFromGrid(WebdavResource wdr, String remoteName, File localFile)
    {
        for(int i = 0; i < 5; i++)
        {
            try
            {
                // A null remoteName means wdr itself is the source, as in the recursive calls for
                // listed children.
                WebdavResource r = (remoteName == null) ?
                        wdr :
                        new WebdavResource(wdr.getHttpURL(), wdr.getPath() + "/" + remoteName, true);
                
                remoteName = r.getPath().substring(r.getPath().lastIndexOf("/") + 1);
                
                if (r.isCollection()) 
                {
                    if (!localFile.isDirectory()) 
                    {
                        throw new IOException("cannot replace a local file with a collection");
                    }

                    File localDir = new File(localFile, remoteName);
                    // The result of mkdir is not checked; an existing directory is reused.
                    localDir.mkdir();

                    WebdavResource[] resources = r.listWebdavResources();
                    boolean successFlag = true;
                    for (WebdavResource resource: resources) 
                    {
                        resource.setFollowRedirects(true);
                        
                        boolean flag = copyFromGrid(resource, null, localDir);
                        if (!flag) 
                        {
                            successFlag = false;
                        }
                    }

                    return successFlag;
                } 
                else 
                {
                    
                    boolean successFlag;
                    if(localFile.isDirectory())
                    {
                        // Into a local directory the file keeps its remote name; otherwise the
                        // local path is the target name.
                        successFlag = r.getMethod(new File(localFile, remoteName));
                    }
                    else
                    {
                        successFlag = r.getMethod(localFile);
                    }
                    
                    return successFlag;
                }
            }
            catch(HttpRecoverableException retry)
            {
                if (i == 4)
                {
                    HttpException e = new HttpException("failed to put file after 5 tries");
                    e.initCause(retry);
                    return false;
                }
            }
            catch(Exception e)
            {
                return false;
            }
        }

        return false;
    }
    
    private boolean remoteCopy(WebdavResource wdr, WebdavResource dest)
    throws HttpException, IOException
    {
        String remotePath = dest.getPath();

        // Copying into a collection keeps the source name, for example source "x" to "/d" gives
        // "/d/x".
        if(dest.isCollection())
        {
            remotePath = remotePath + "/" + wdr.getName();
        }
        
        for (int i = 0; i < 5; i++)
        {
            try
            {
                return wdr.copyMethod(remotePath);
            } 
            catch (HttpRecoverableException retry) 
            {
                if (i == 4) {
                    HttpException e = new HttpException("failed to remote copy after 5 tries");
                    e.initCause(retry);
                    return false;
                }
            }
            catch(Exception e)
            {
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Turns a slash-separated path into a resource under wdr; every segment but the last is
     * created with MKCOL, and empty segments are skipped.
     */
    private WebdavResource buildPath(WebdavResource wdr, String path)
    throws HttpException, IOException
    {
        StringTokenizer tok = new StringTokenizer(path, "/");
        
        while(tok.hasMoreTokens())
        {
            String token = tok.nextToken();
            
            wdr = new WebdavResource(wdr.getHttpURL(), wdr.getPath() + "/" + token, true);
            
            if (tok.hasMoreTokens())
            {
                wdr.mkcolMethod();
            }
        }
        
        return wdr;
    }
    
    private String scrub(String src)
    {
        return src.replace(File.separator + File.separator, File.separator);
    }
    
}
