package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The local Twitter API through twitter4j, set up as TwitterAccount sets it up: the consumer key
 * and secret and the callback URL of the asset config, everything else from twitter4j.properties.
 * Under Robolectric, since twitter4j asks the Android system for its version when it sees one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwitterApiTest {

    private static final Map<String, String> sConfig = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
        NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/assets/config_phone.xml")).getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            sConfig.put(param.getAttribute("key"), param.getAttribute("value"));
        }
    }

    private static Twitter newTwitter() {
        return new TwitterFactory(new ConfigurationBuilder().setDebugEnabled(false)
                .setOAuthConsumerKey(sConfig.get("twitterConsumerKey"))
                .setOAuthConsumerSecret(sConfig.get("twitterConsumerSecret")).build()).getInstance();
    }

    /**
     * Submits the sign-in page of the request token as the web view would, and answers where it
     * sends the browser.
     */
    private static String signInPage(RequestToken token, String screenName, boolean allow) throws Exception {
        String page = new String(new URL(token.getAuthenticationURL()).openStream().readAllBytes(), "UTF-8");
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find());
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.BASE + action.group(1).substring(1)
                + "?oauth_token=" + token.getToken() + "&screen_name=" + screenName
                + (allow ? "&allow=Sign+in" : "&deny=Cancel")).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static Twitter signIn(String screenName) throws Exception {
        Twitter twitter = newTwitter();
        String callback = sConfig.get("twitterCallbackUrl");
        RequestToken token = twitter.getOAuthRequestToken(callback);
        String location = signInPage(token, screenName, true);
        assertTrue(location, location.startsWith(callback));
        Matcher verifier = Pattern.compile("oauth_verifier=([^&]+)").matcher(location);
        assertTrue(location, verifier.find());
        assertEquals(screenName, twitter.getOAuthAccessToken(token, verifier.group(1)).getScreenName());
        return twitter;
    }

    @Test
    public void postedTweetIsFoundFirstWithItsUser() throws Exception {
        Twitter twitter = signIn("poster");
        String query = sConfig.get("twitterSearchQuery");
        String text = query + " posted at " + System.nanoTime();
        twitter.updateStatus(text);

        Status first = twitter.search(new Query(query)).getTweets().get(0);
        assertEquals(text, first.getText());
        assertEquals("poster", first.getUser().getScreenName());
        assertTrue(Math.abs(System.currentTimeMillis() - first.getCreatedAt().getTime()) < 60000);
    }

    @Test
    public void searchPagesNewestFirstThroughNextResults() throws Exception {
        Twitter twitter = signIn("reader");
        String word = "#livetv";
        Query query = new Query(word);
        query.setCount(3);
        List<Status> all = new ArrayList<>();
        int pages = 0;
        while (query != null) {
            QueryResult result = twitter.search(query);
            assertTrue(result.getTweets().size() <= 3);
            all.addAll(result.getTweets());
            query = result.nextQuery();
            pages++;
        }
        assertTrue(pages > 1);
        for (int i = 0; i < all.size(); i++) {
            assertTrue(all.get(i).getText().toLowerCase().contains(word));
            if (i > 0) {
                assertTrue(all.get(i).getId() < all.get(i - 1).getId());
                assertFalse(all.get(i).getCreatedAt().after(all.get(i - 1).getCreatedAt()));
            }
        }
        assertEquals(7, all.size());
    }

    @Test
    public void deniedSignInGivesNoVerifierNorToken() throws Exception {
        Twitter twitter = newTwitter();
        RequestToken token = twitter.getOAuthRequestToken(sConfig.get("twitterCallbackUrl"));
        String location = signInPage(token, "viewer", false);
        assertTrue(location, location.contains("denied=" + token.getToken()));
        assertFalse(location, location.contains("oauth_verifier"));
        try {
            twitter.getOAuthAccessToken(token, "guessed");
            fail("an access token after a denied sign-in");
        } catch (TwitterException e) {
            assertEquals(401, e.getStatusCode());
        }
        try {
            newTwitter().updateStatus("#livetv without signing in");
            fail("a tweet without signing in");
        } catch (IllegalStateException | TwitterException e) {
            assertNotNull(e);
        }
    }
}
