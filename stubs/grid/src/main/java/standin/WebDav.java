/*
 * Stand-in for the grid: the WebDAV service of its file systems (see GridStandIn), on embedded
 * Tomcat's WebdavServlet.
 */
package standin;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

/**
 * Serves each customer's base file system over HTTPS at /customer/short name/, read-write, with
 * BASIC authentication by customer id and password. Its filter gives the Slide 2.1 client what it
 * needs: the Depth header in lower case, collection hrefs without their trailing slash, and an
 * empty multistatus for PROPFIND on a path that does not exist.
 */
final class WebDav {
    private final Store store;
    private final Tomcat tomcat = new Tomcat();

    WebDav(Store store, int port) {
        this.store = store;
        tomcat.setPort(port);
        tomcat.setBaseDir(new File(store.dir, "tomcat").getAbsolutePath());
        tomcat.getConnector().setProperty("address", "localhost");
    }

    /** Serves HTTPS with the stand-in's own key. */
    void start(File keyStore, String alias, String password) throws Exception {
        Connector connector = tomcat.getConnector();
        connector.setScheme("https");
        connector.setSecure(true);
        connector.setProperty("SSLEnabled", "true");
        SSLHostConfig ssl = new SSLHostConfig();
        SSLHostConfigCertificate certificate =
            new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
        certificate.setCertificateKeystoreFile(keyStore.getAbsolutePath());
        certificate.setCertificateKeystorePassword(password);
        certificate.setCertificateKeystoreType("PKCS12");
        certificate.setCertificateKeyAlias(alias);
        ssl.addCertificate(certificate);
        connector.addSslHostConfig(ssl);
        tomcat.getHost().setAutoDeploy(false);
        tomcat.start();
    }

    int port() {
        return tomcat.getConnector().getLocalPort();
    }

    void serve(String customer, String name, File folder) {
        String path = "/" + customer + "/" + name;
        if (tomcat.getHost().findChild(path) != null) {
            return;
        }
        // built whole before it is added, since a started context takes no new filters
        Context context = new StandardContext();
        context.setPath(path);
        context.setDocBase(folder.getAbsolutePath());
        context.addLifecycleListener(new Tomcat.FixContextListener());
        context.setMapperContextRootRedirectEnabled(false);
        // no resource cache: a rollback or clone changes the folder behind Tomcat's back
        StandardRoot resources = new StandardRoot(context);
        resources.setCachingAllowed(false);
        context.setResources(resources);
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        servlet.setLoadOnStartup(1);
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        FilterDef def = new FilterDef();
        def.setFilterName("slide");
        def.setFilter(new SlideFilter(store, customer));
        context.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName("slide");
        map.addURLPatternDecoded("/*");
        context.addFilterMap(map);
        tomcat.getHost().addChild(context);
    }

    void stop(String customer, String name) {
        org.apache.catalina.Container context =
            tomcat.getHost().findChild("/" + customer + "/" + name);
        if (context != null) {
            tomcat.getHost().removeChild(context);
        }
    }

    private static final class SlideFilter extends HttpFilter {
        private final Store store;
        private final String customer;

        SlideFilter(Store store, String customer) {
            this.store = store;
            this.customer = customer;
        }

        @Override
        protected void doFilter(HttpServletRequest request, HttpServletResponse response,
                                FilterChain chain) throws IOException, ServletException {
            if (!authorized(request.getHeader("Authorization"))) {
                response.setHeader("WWW-Authenticate", "Basic realm=\"grid\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            if (!"PROPFIND".equals(request.getMethod())) {
                chain.doFilter(new LowerCaseDepth(request), response);
                return;
            }
            String path = request.getServletPath() + (request.getPathInfo() == null
                                                      ? "" : request.getPathInfo());
            if (!new File(request.getServletContext().getRealPath("/"), path).exists()) {
                response.setStatus(207);
                response.setContentType("text/xml; charset=UTF-8");
                response.getWriter().write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
                                           + "<D:multistatus xmlns:D=\"DAV:\"></D:multistatus>");
                return;
            }
            Buffered buffered = new Buffered(response);
            chain.doFilter(new LowerCaseDepth(request), buffered);
            String body = buffered.text().replaceAll("/</([A-Za-z0-9]*:)?href>", "</$1href>");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            response.setContentLength(bytes.length);
            response.getOutputStream().write(bytes);
        }

        private boolean authorized(String header) {
            if (header == null || !header.startsWith("Basic ")) {
                return false;
            }
            String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                                       StandardCharsets.UTF_8).split(":", 2);
            synchronized (store) {
                return pair.length == 2 && pair[0].equals(customer)
                    && store.authenticate(pair[0], pair[1]);
            }
        }
    }

    /** Tomcat takes the Depth header only in lower case ("infinity"); Slide sends "Infinity". */
    private static final class LowerCaseDepth extends HttpServletRequestWrapper {
        LowerCaseDepth(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getHeader(String name) {
            String value = super.getHeader(name);
            return "Depth".equalsIgnoreCase(name) && value != null ? value.toLowerCase() : value;
        }

        @Override
        public Enumeration<String> getHeaders(String name) {
            String value = getHeader(name);
            return "Depth".equalsIgnoreCase(name) && value != null
                ? Collections.enumeration(Collections.singletonList(value))
                : super.getHeaders(name);
        }
    }

    /** Keeps the response body so that the filter can rewrite it. */
    private static final class Buffered extends HttpServletResponseWrapper {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private PrintWriter writer;

        Buffered(HttpServletResponse response) {
            super(response);
        }

        /**
         * Unlike HttpServletResponseWrapper, which passes writes on to the wrapped response, this
         * keeps every byte in the buffer. The filter sends the rewritten body itself.
         */
        @Override
        public ServletOutputStream getOutputStream() {
            return new ServletOutputStream() {
                public boolean isReady() {
                    return true;
                }

                public void setWriteListener(WriteListener listener) {
                }

                public void write(int b) {
                    bytes.write(b);
                }
            };
        }

        @Override
        public PrintWriter getWriter() {
            if (writer == null) {
                writer = new PrintWriter(new java.io.OutputStreamWriter(bytes, StandardCharsets.UTF_8));
            }
            return writer;
        }

        /**
         * The length is ignored here, while HttpServletResponseWrapper would pass it on. Removing
         * the trailing slashes from hrefs changes the body's size, so the filter sets the length
         * once the rewritten body is known.
         */
        @Override
        public void setContentLength(int length) {
        }

        String text() {
            if (writer != null) {
                writer.flush();
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
