package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.CookieHolder;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Reference;

/**
 * Ant data type holding the attributes of a cookie (name, domain and
 * path) in a {@link CookieHolder}.
 */

public class CookieAdapter extends DataType {

    /**
     * Replaced by the referenced adapter's holder when a refid is set, so values from setters
     * called before setRefid are dropped.
     */
    private CookieHolder cookie = new CookieHolder();

    public void setName(String name) {
        cookie.setName(name);
    }

    public void setDomain(String domain) {
        cookie.setDomain(domain);
    }

    public void setPath(String path) {
        cookie.setPath(path);
    }

    public CookieHolder getCookieInfo() {
        return cookie;
    }

    /*
     * If this is a valid refid, the referenced adapter's cookie is
     * taken over by this object.  This violates the DataType reference
     * idiom.
     */
    @Override
    public void setRefid(Reference ref) throws BuildException {
        try {
            super.setRefid(ref);
            CookieAdapter c = (CookieAdapter) ref.getReferencedObject();
            // The holder is shared, not copied, so later setters on either adapter change both.
            cookie = c.cookie;
        } catch (Exception e) {
            e.printStackTrace();
            // A BuildException is rethrown as is, and any other failure is wrapped, for example a
            // ClassCastException when the refid names another type.
            if (e instanceof BuildException)
                throw (BuildException) e;
            else
                throw new BuildException("problem setting grid reference", e);
        }
    }
}
