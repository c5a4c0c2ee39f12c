/*
 * Reduces a URL's query string to the parameters that have both a non-blank name and a value. Each
 * kept name and value is percent-decoded, and the kept pairs are joined with "&". The two
 * overloads share these steps, and the second can encode the kept pairs again. The new query
 * replaces the raw query text inside the original URL string, and the "?" goes with it when no
 * pair is kept. A URL without a query comes back unchanged.
 */
package com.garlavo.common.connection.util;

import com.garlavo.common.util.StringUtil;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class ClearUriUtil
{
    public static String clearUri(String url)
    {
        URI uri = URI.create(url);
        String originalPart = uri.getRawQuery();

        if (!StringUtil.isBlankSpace(originalPart)) 
        {
            StringBuilder queryPart = new StringBuilder();
            // StringTokenizer skips empty tokens, so "&&" or a trailing "&" adds no parameter.
            // When splitting on "=", "a==1" acts like "a=1", while "=1" or "a=" give a single
            // token.
            StringTokenizer st_param = new StringTokenizer(originalPart, "&");

            while (st_param.hasMoreTokens())
            {
                StringTokenizer st_nameValue = new StringTokenizer(st_param.nextToken(), "=");
                int count = st_nameValue.countTokens();

                // Only pairs with exactly two tokens are appended. A lone name such as "flag"
                // passes this test but is never added, and three tokens, as in "a=1=2", drop the
                // whole parameter.
                if (0 < count && count <= 2)
                {
                    String name = st_nameValue.nextToken();
                    if (!StringUtil.isBlankSpace(name))
                    {
                        name = URLDecoder.decode(name);
                        if (count == 2)
                        {
                            String value = st_nameValue.nextToken();
                            if (!StringUtil.isBlankSpace(name)) {
                                value = URLDecoder.decode(value);

                                if (queryPart.length() > 0) {
                                    queryPart.append("&");
                                }
                                queryPart.append(name);
                                queryPart.append("=");
                                queryPart.append(value);
                            }
                        }
                    }
                }
            }
            
            String tmpStr = queryPart.toString();
            StringTokenizer st = new StringTokenizer(tmpStr, "&");
            // With no parameters left, the "?" separator is removed as well
            if (!st.hasMoreTokens()) {
                originalPart = "?" + originalPart;
            }
            url = url.replace(originalPart, tmpStr);
        }

        return url;
    }

    public static String clearUri(String url, boolean encodeFlag)
    {
        URI uri = URI.create(url);
        String originalPart = uri.getRawQuery();

        if (!StringUtil.isBlankSpace(originalPart)) 
        {
            StringBuilder queryPart = new StringBuilder();
            StringTokenizer st_param = new StringTokenizer(originalPart, "&");

            while (st_param.hasMoreTokens())
            {
                StringTokenizer st_nameValue = new StringTokenizer(st_param.nextToken(), "=");
                int count = st_nameValue.countTokens();

                if (0 < count && count <= 2)
                {
                    String name = st_nameValue.nextToken();
                    if (!StringUtil.isBlankSpace(name))
                    {
                        name = URLDecoder.decode(name);
                        if (count == 2)
                        {
                            String value = st_nameValue.nextToken();
                            if (!StringUtil.isBlankSpace(name)) {
                                value = URLDecoder.decode(value);

                                if (queryPart.length() > 0) {
                                    queryPart.append("&");
                                }
                                // With encodeFlag, URLEncoder encodes the decoded name and value
                                // again, so a space comes back as "+" rather than in its original
                                // form. Without the flag, the output matches the one-argument
                                // overload.
                                queryPart.append(encodeFlag ? URLEncoder.encode(name) : name);
                                queryPart.append("=");
                                queryPart.append(encodeFlag ? URLEncoder.encode(value) : value);
                            }
                        }
                    }
                }
            }
            
            String tmpStr = queryPart.toString();
            StringTokenizer st = new StringTokenizer(tmpStr, "&");
            // With no parameters left, the "?" separator is removed as well
            if (!st.hasMoreTokens()) {
                originalPart = "?" + originalPart;
            }
            url = url.replace(originalPart, tmpStr);
        }

        return url;
    }    
}
