// Stand-in for TinyURL's api-create: gives a short URL for the one given and remembers it, so that the
// short URL leads back (a redirect) to the long one.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class TinyUrl {
    private final List<String> urls = new ArrayList<>();

    synchronized String create(String longUrl) {
        int known = urls.indexOf(longUrl);
        if (known < 0) {
            urls.add(longUrl);
            known = urls.size() - 1;
        }
        return "http://127.0.0.1:" + StandInServer.PORT + "/t/" + Integer.toString(known + 1, 36);
    }

    synchronized String find(String path) {
        try {
            // Codes here are base-36 list positions from 1, unlike TinyURL's aliases.
            int index = Integer.parseInt(path.substring(3), 36) - 1;
            return index >= 0 && index < urls.size() ? urls.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
