package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.garlavo.android.pivottv.bean.home.Doc;
import com.garlavo.android.pivottv.bean.home.HomeOnDemand;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The search feed as the app reads it: the local Solr search parsed into HomeOnDemand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolrApiTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // As PivotApplication.initHttpDataService does.
        Context context = RuntimeEnvironment.getApplication();
        HttpDataService.initialize(context);
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(context));
    }

    @Test
    public void searchFindsTheDocumentsHoldingTheKeyword() throws Exception {
        HomeOnDemand result = search("Harbor master");

        assertEquals(Integer.valueOf(2), result.getResponse().getNumFound());
        List<String> ids = new ArrayList<>();
        for (Doc doc : result.getResponse().getDocs()) {
            ids.add(doc.getId());
        }
        assertEquals(Arrays.asList("v1013", "v1016"), ids);
        Doc first = result.getResponse().getDocs()[0];
        assertEquals("Episode 1 - Arrival", first.getName());
        assertEquals("1013", first.getSequence());
        assertEquals(1, first.getRank());

        Doc byName = search("first look").getResponse().getDocs()[0];
        assertEquals("v1011", byName.getId());
        assertFalse(byName.isUserAuth());
    }

    @Test
    public void searchWithoutMatchFindsNothing() throws Exception {
        HomeOnDemand result = search("zebra");

        assertEquals(Integer.valueOf(0), result.getResponse().getNumFound());
        assertEquals(0, result.getResponse().getDocs().length);
    }

    private HomeOnDemand search(String keyword) throws Exception {
        return CommonParser.parse(LocalServer.BASE + "solr/search?q=" + URLEncoder.encode(keyword, "UTF-8"),
                new HomeOnDemand());
    }
}
