/*
 * Stand-in: the back-end's image server. Every image the app's URL templates can name is a small
 * solid PNG (whatever the extension), one colour per kind: carousel, poster, category poster,
 * channel logo, ad. A path whose name doesn't have its kind's shape (a null sequence, an unknown
 * folder or suffix) answers 404.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class ImagesApi {

    /** A sequence or id as the templates put it in front of the suffix; "null" names nothing. */
    private static final String SEQUENCE = "(?!null_)[A-Za-z0-9-]+";

    /** The kinds by folder: name shape, colour, width, height. */
    private static final Object[][] KINDS = {
        {"dl", SEQUENCE + "_(iphone|ipad)\\.jpg", 0xFF1E5AA8, 64, 36},
        {"posters", SEQUENCE + "_(iphone_eb|ipad_eb|ipad_e1|ipad_e2|ipad_e3)\\.jpg", 0xFF2E8B57, 40, 60},
        {"categories", SEQUENCE + "_(iphone|ipad)_cb\\.jpg", 0xFF7A4FB5, 40, 60},
        {"channels", "[0-9]+\\.png", 0xFFE07020, 32, 32},
        {"ads", "(home|live|schedule|chat)\\.png", 0xFFC03050, 64, 16},
    };

    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    private ImagesApi() {}

    static void register(HttpServer server) {
        server.createContext("/images/", ImagesApi::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "images", kind, name
        if (parts.length == 4) {
            for (Object[] kind : KINDS) {
                if (kind[0].equals(parts[2]) && Pattern.matches((String) kind[1], parts[3])) {
                    LocalServer.send(exchange, 200, "image/png", png(kind));
                    return;
                }
            }
        }
        LocalServer.send(exchange, 404, "text/plain", "Not found");
    }

    private static byte[] png(Object[] kind) throws IOException {
        byte[] png = PNGS.get((String) kind[0]);
        if (png == null) {
            int width = (Integer) kind[3];
            int height = (Integer) kind[4];
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int[] pixels = new int[width * height];
            java.util.Arrays.fill(pixels, (Integer) kind[2]);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            PNGS.put((String) kind[0], png);
        }
        return png;
    }
}
