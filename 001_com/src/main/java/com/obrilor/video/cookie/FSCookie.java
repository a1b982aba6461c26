/*
 * Keeps the process's HTTP cookies and copies the ones with a lifetime into the local store, so a
 * later process sends them again. init installs a CookieManager over Store as the JVM-wide
 * handler, so every HttpURLConnection, and with it FSHttpClient, reads and writes cookies through
 * Store. Store holds cookies in an in-memory JDK store and mirrors each add, remove and removeAll
 * into FSLocal; lookups read only memory. The stored rows are read once, when init builds Store,
 * so init must run before the first request for saved cookies to be sent.
 */
package com.obrilor.video.cookie;

import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSString;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The HTTP cookies of the SDK: kept in the local store so that a new process sends them again, and
 * installed as the JVM's default cookie handler, which HttpURLConnection uses.
 */
public class FSCookie {
    private static final String TAG = "FSCookie";

    private static FSCookie instance = null;

    public static synchronized FSCookie getInstance() {
        if (instance == null) {
            instance = new FSCookie();
        }
        return instance;
    }

    /**
     * Loads the stored cookies and installs the handler; a null policy accepts cookies from the
     * original server only.
     */
    public void init(CookiePolicy policy) {
        // Each call replaces the default handler with a new Store, which reads the stored cookies
        // again.
        CookieHandler.setDefault(new CookieManager(new Store(), policy));
    }

    /**
     * A cookie store whose cookies with an expiry time are also written to the local store.
     */
    private static class Store implements CookieStore {
        /**
         * The in-memory store of a plain CookieManager; it does the URI matching and expiry checks
         * for every lookup.
         */
        private final CookieStore memory = new CookieManager().getCookieStore();

        Store() {
            // A null list loads nothing; the handler then starts with no cookies.
            List<FSDbCookieEntity> entities = FSLocal.getInstance().getCookies();
            if (entities == null) {
                return;
            }
            long now = System.currentTimeMillis();
            for (FSDbCookieEntity entity : entities) {
                // Rows whose absolute expiry is not after now are skipped, including those written
                // with max-age 0 by remove.
                if (entity.getExpires() > now) {
                    try {
                        memory.add(new URI(entity.getUri()), toCookie(entity, now));
                    } catch (Exception e) {
                        // A row with an unparsable URI is logged and skipped, so one bad row does
                        // not stop the rest loading.
                        FSLogcat.e(TAG, "bad cookie uri " + entity.getUri());
                    }
                }
            }
        }

        @Override
        public void add(URI uri, HttpCookie cookie) {
            memory.add(uri, cookie);
            // A max-age of -1 marks a session cookie, kept in memory only; 0 or more is written, 0
            // meaning already expired.
            if (cookie.getMaxAge() >= 0) {
                FSLocal.getInstance().addCookie(toEntity(uri, cookie));
            }
        }

        @Override
        public List<HttpCookie> get(URI uri) {
            return memory.get(uri);
        }

        @Override
        public List<HttpCookie> getCookies() {
            return memory.getCookies();
        }

        @Override
        public List<URI> getURIs() {
            return memory.getURIs();
        }

        /**
         * Also replaces the stored copy by an expired one, which is not loaded again.
         */
        @Override
        public boolean remove(URI uri, HttpCookie cookie) {
            // The cookie is cloned so that setting max-age 0 does not change the caller's object
            // before memory.remove matches it.
            HttpCookie expired = (HttpCookie) cookie.clone();
            expired.setMaxAge(0);
            FSLocal.getInstance().addCookie(toEntity(uri, expired));
            return memory.remove(uri, cookie);
        }

        @Override
        public boolean removeAll() {
            // Passes Long.MAX_VALUE as the creation-time cutoff, which every real timestamp is
            // below.
            FSLocal.getInstance().clearCookies(Long.MAX_VALUE);
            return memory.removeAll();
        }

        private static FSDbCookieEntity toEntity(URI uri, HttpCookie cookie) {
            FSDbCookieEntity entity = new FSDbCookieEntity();
            // A null URI is stored as an empty string.
            entity.setUri(uri == null ? "" : uri.toString());
            entity.setDomain(FSString.wrap(cookie.getDomain()));
            entity.setName(cookie.getName());
            entity.setValue(cookie.getValue());
            entity.setPath(FSString.wrap(cookie.getPath()));
            // Expiry is absolute milliseconds: e.g. created at 1,000,000 ms with max-age 60 gives
            // 1,060,000.
            entity.setExpires(entity.getCreateTM() + cookie.getMaxAge() * 1000);
            entity.setDiscard(cookie.getDiscard());
            entity.setSecure(cookie.getSecure());
            entity.setVersion(cookie.getVersion());
            entity.setComment(FSString.wrap(cookie.getComment()));
            entity.setCommentURL(FSString.wrap(cookie.getCommentURL()));
            entity.setHttpOnly(cookie.isHttpOnly());
            entity.setPortList(FSString.wrap(cookie.getPortlist()));
            return entity;
        }

        private static HttpCookie toCookie(FSDbCookieEntity entity, long now) {
            HttpCookie cookie = new HttpCookie(entity.getName(), entity.getValue());
            // An empty stored domain or path is restored as null.
            cookie.setDomain(entity.getDomain().length() > 0 ? entity.getDomain() : null);
            cookie.setPath(entity.getPath().length() > 0 ? entity.getPath() : null);
            // Max-age is the time left in whole seconds, e.g. expiry 90,500 ms after now gives 90.
            cookie.setMaxAge((entity.getExpires() - now) / 1000);
            cookie.setDiscard(entity.getDiscard());
            cookie.setSecure(entity.getSecure());
            cookie.setVersion(entity.getVersion());
            cookie.setComment(entity.getComment());
            cookie.setCommentURL(entity.getCommentURL());
            cookie.setHttpOnly(entity.getHttpOnly());
            cookie.setPortlist(entity.getPortList());
            return cookie;
        }
    }
}
