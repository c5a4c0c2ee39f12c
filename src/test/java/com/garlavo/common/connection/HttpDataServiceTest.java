/*
 * Checks how HttpDataService's cache modes decide between network and disc cache, against
 * LocalServer, with each test getting a fresh DiscCache in a JUnit temporary folder. setUp starts
 * the server, initializes the service with a null context and installs that cache before any task
 * runs. load builds a task for a server path, runs it and returns it, so assertions can read its
 * resultType. Tests stop the server part-way through to stand for going offline.
 */
package com.garlavo.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.garlavo.common.connection.HttpDataTask.CacheMode;
import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cache modes against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDataServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        HttpDataService.initialize(null);
        // The cache lives under the rule's folder, so entries from one test never reach the next.
        HttpDataService.setDiscCache(new DiscCache(folder.getRoot()));
    }

    @After
    public void tearDown() throws Exception {
        // Resets the server and starts it again, since a test may leave it stopped.
        LocalServer.reset();
        LocalServer.start();
    }

    private static HttpDataTask load(String path, CacheMode mode) throws Exception {
        HttpDataTask task = HttpDataTask.obtain(LocalServer.BASE + path, null, mode);
        HttpDataService.getRemoteData(task);
        return task;
    }

    @Test
    public void cacheIfNeededRevalidatesAndFailsOffline() throws Exception {
        // With nothing cached the first load comes from the network; the second load of the same
        // URL is revalidated and answered from the cache, CACHE_304.
        assertEquals(HttpDataTask.ResultType.NETWORK, load("config/app.xml", CacheMode.READ_CACHE_IF_NEEDED).resultType);
        assertEquals(HttpDataTask.ResultType.CACHE_304, load("config/app.xml", CacheMode.READ_CACHE_IF_NEEDED).resultType);
        // Once the server's body changes, the same mode must return the new body with a NETWORK
        // result instead of the cached copy.
        LocalServer.put("/config/app.xml", "<config>changed</config>");
        HttpDataTask changed = HttpDataTask.obtain(LocalServer.BASE + "config/app.xml", null, CacheMode.READ_CACHE_IF_NEEDED);
        assertEquals("<config>changed</config>", HttpDataService.getRemoteData(changed));
        assertEquals(HttpDataTask.ResultType.NETWORK, changed.resultType);
        // Offline, READ_CACHE_IF_NEEDED throws ConnectionException rather than falling back to the
        // cache; only READ_CACHE_ONLY then serves the stored copy.
        LocalServer.stop();
        try {
            load("config/app.xml", CacheMode.READ_CACHE_IF_NEEDED);
            fail();
        } catch (ConnectionException expected) {
        }
        assertEquals(HttpDataTask.ResultType.CACHE, load("config/app.xml", CacheMode.READ_CACHE_ONLY).resultType);
    }

    @Test
    public void cacheOnErrorKeepsTheLastBodyAndNetworkOnlyStoresNone() throws Exception {
        LocalServer.put("/test/a.txt", "one");
        load("test/a.txt", CacheMode.READ_CACHE_ON_ERROR);
        LocalServer.put("/test/a.txt", "two");
        // The READ_NETWORK_ONLY fetch of "two" must not overwrite the cache, which is why the
        // offline fallback below still yields "one".
        load("test/a.txt", CacheMode.READ_NETWORK_ONLY);
        LocalServer.stop();
        HttpDataTask task = HttpDataTask.obtain(LocalServer.BASE + "test/a.txt", null, CacheMode.READ_CACHE_ON_ERROR);
        assertEquals("one", HttpDataService.getRemoteData(task));
        assertEquals(HttpDataTask.ResultType.CACHE_ERROR, task.resultType);
        try {
            // A URL never fetched has no cache entry, so reading the cache fails with
            // NotFoundException.
            HttpDataService.getCacheData(LocalServer.BASE + "test/b.txt");
            fail();
        } catch (NotFoundException expected) {
        }
    }

}
