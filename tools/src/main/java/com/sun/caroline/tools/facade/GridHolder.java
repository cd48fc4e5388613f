/*
 * Keeps the grid URL, customer id and password, and opens the Grid from them on first request. One
 * shared instance is created from a GridFinder the first time getInstance is called. A Grid set
 * directly replaces the stored URL and customer id with the grid's own.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.GridFactory;
import com.sun.caroline.util.GridFinder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the grid connection settings and lazily obtains the Grid from them.
 */
public class GridHolder {

  private static GridHolder instance = null;

  private URL url;
  private String custId;
  private String password;

  private Grid grid;

  public void setUrl(String url) throws MalformedURLException {
    this.url = new URL(url);
  }

  public URL getGridURL() {
    return url;
  }

  public void setCustId(String id) {
    this.custId = id;
  }

  public String getCustId() {
    return custId;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public Grid getGrid() throws IOException {
    if (grid == null) {
      try {
        // Connects only once; later calls return the cached Grid. Any Throwable, even an Error, is
        // printed and rethrown as an IOException.
        grid = GridFactory.getGrid(url, custId, password);
      }
      catch (Throwable t) {
        t.printStackTrace();
        throw (IOException) new IOException("problem accessing grid").initCause(t);
      }
    }
    return grid;
  }

  public void setGrid(Grid grid) {
    this.grid = grid;
    // The password is left as it was; only the customer id and URL are taken from the grid.
    this.custId = grid.getCustomerId();
    this.url = grid.getGridURL();
  }

  public static synchronized GridHolder getInstance(GridFinder finder) {
    // After the first call, the finder passed in is ignored and the existing instance is returned.
    if (instance != null) {
      return instance;
    }
    else {
      instance = new GridHolder();
      instance.setCustId(finder.getCustomerID());
      instance.setPassword(finder.getPassword());
      try {
        instance.setUrl(finder.getGridURL().toExternalForm());
      }
      catch (MalformedURLException e) {
        AssertionError err = new AssertionError("unexpected URL");
        err.initCause(e);
        throw err;
      }
      return instance;
    }
  }
}
