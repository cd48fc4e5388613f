/*
 * Provides the common state and the operation dispatch for grid resources. A resource gets its
 * name, its operation and a GridHolder, then executeOperation runs any nested resource operations
 * in the order they were added before running its own create, retrieve, update or delete.
 * Subclasses call checkState at the start of each operation and use output for info-level messages
 * and log for fine-level ones.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Grid;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class of all tasks that operate on a Grid resource.
 */
public abstract class GridResource {

  protected String name;
  /**
   * With no operation chosen, executing a resource retrieves it.
   */
  protected Operation op = Operation.RETRIEVE;
  protected GridHolder gridC;
  protected Grid grid;
  /**
   * Resources this one depends on; they run before this resource's own operation, each with its
   * own operation.
   */
  protected List<GridResource> gridResourceOps = new ArrayList<GridResource>();
  protected int retries = 0;
  /**
   * When true, create rethrows DuplicateNameException instead of adopting and resetting the
   * existing resource.
   */
  protected boolean strict = false;
  protected Logger logger = Logger.getLogger(GridResource.class.getPackage().getName());

  public abstract boolean exists() throws IOException;

  /**
   * Creates a resource based on the configured member variables.<p>
   *
   * @throws DuplicateNameException re-thrown if the resource already
   * exists and this.strict is true.
   */
  public abstract void create() throws DuplicateNameException, IOException;

  /**
   * Retrieves a resource based on the currently configured name.
   */
  public abstract void retrieve() throws IOException;

  /**
   * Updates an existing resource with the properties changed since the
   * last update.
   */
  public abstract void update() throws IOException;

  public abstract void delete() throws IOException;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public int getRetries() {
    return retries;
  }

  public void setRetries(int retries) {
    this.retries = retries;
  }

  public void setStrictCreate(boolean strict) {
    this.strict = strict;
  }

  public boolean getStrictCreate() {
    return strict;
  }

  public void setOp(Operation op) {
    this.op = op;
  }

  public Operation getOp() {
    return op;
  }

  /**
   * Obtaining the Grid here may open the connection through the holder.
   */
  public void addConfiguredGrid(GridHolder gridC) throws IOException {
    this.gridC = gridC;
    this.grid = gridC.getGrid();
  }

  public GridHolder getGridFacade() {
    return this.gridC;
  }

  public void executeOperation() throws DuplicateNameException, IOException {
    try {
      if (op == null) {
        throw new IllegalArgumentException("operation cannot be null");
      }
      // execute nested resource operations first
      executeNestedResourceOps();
      // explicitly dispatch on operation:
      switch (op) {
        // Nested operations have already run at this point, so a dependency such as an address
        // exists before this resource uses it.
        case CREATE:
          create();
          break;
        case RETRIEVE:
          retrieve();
          break;
        case UPDATE:
          update();
          break;
        case DELETE:
          delete();
          break;
        default:
          throw new AssertionError("unkown operation");
      }
    }
    catch (Throwable t) {
      // Every failure is logged at fine level with the operation and name, then rethrown
      // unchanged. The try block can only throw DuplicateNameException and IOException as checked
      // types, so anything left after the checks is an unchecked exception or an Error.
      logger.log(
          Level.FINE, MessageFormat.format(
          "problem performing operation {0} on resource {1}", getOp(), getName()),
          t);
      if (t instanceof DuplicateNameException) {
        throw (DuplicateNameException) t;
      }
      if (t instanceof IOException) {
        throw (IOException) t;
      }
      if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      }
      throw (Error) t;
    }
  }


  @Override
  public boolean equals(Object o) {
    if (o instanceof GridResource) {
      GridResource other = (GridResource) o;
      // Operations are compared by enum name, and the grid holder by its own equals.
      return
          (name == null ? other.name == null : name.equals(other.name)) &&
              (op == null ? other.op == null : op.name().equals(other.getOp().name())) &&
              (gridC == null ? other.gridC == null : gridC.equals(other.gridC)) &&
              retries == other.retries &&
              strict == other.strict;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int defaultVal = ("null").hashCode();
    // XORs the hashes of the same fields equals compares, using the hash of the text "null" for
    // null fields, so equal resources get equal hashes.
    return (name != null ? name.hashCode() : defaultVal) ^
        (op != null ? op.name().hashCode() : defaultVal) ^
        (gridC != null ? gridC.hashCode() : defaultVal) ^
        ((Boolean) strict).hashCode() ^
        retries;
  }

  /**
   * These are IllegalStateExceptions, so they pass through executeOperation's handler as runtime
   * exceptions.
   */
  protected void checkState() throws IOException {
    if (name == null) {
      throw new IllegalStateException("name must be set");
    }
    if (getGridFacade() == null) {
      throw new IllegalStateException("grid facade must be set");
    }
  }

  protected void addNestedResourceOp(GridResource gridResourceOp) {
    // A null operation is rejected here, at registration, rather than when the nested resources
    // are executed.
    if (gridResourceOp.getOp() == null) {
      throw new IllegalArgumentException("operation may not be null");
    }
    gridResourceOps.add(gridResourceOp);
  }

  protected void executeNestedResourceOps() throws DuplicateNameException, IOException {
    for (GridResource task : gridResourceOps) {
      // A nested resource without its own holder borrows this one's, so the whole tree runs
      // against the same grid.
      if (task.getGridFacade() == null) {
        task.addConfiguredGrid(this.getGridFacade());
      }
      task.executeOperation();
    }
  }

  protected void output(String message) {
    logger.info(message);
  }

  protected void log(String message) {
    logger.fine(message);
  }
}
