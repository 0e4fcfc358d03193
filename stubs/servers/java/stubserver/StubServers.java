// Stand-in launcher for the app's two back ends: starts the content API stand-in and the YouTube search
// stand-in on 127.0.0.1 and points the app at them through the draw3d.api and draw3d.youtube properties.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StubServers {
    private static StubServers shared;
    private final ContentServer content;
    private final YoutubeServer youtube;

    public StubServers(Path dataDir, int contentPort, int youtubePort) throws IOException {
        content = new ContentServer(dataDir, contentPort);
        youtube = new YoutubeServer(dataDir, content, youtubePort);
        System.setProperty("draw3d.api", content.base());
        System.setProperty("draw3d.youtube", youtube.base());
    }

    /** One shared instance per JVM, on free ports, data from -Dstubs.data or stubs/servers/data. */
    public static synchronized StubServers start() {
        if (shared == null) {
            String data = System.getProperty("stubs.data", "stubs/servers/data");
            try {
                shared = new StubServers(Paths.get(data).toAbsolutePath(), 0, 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return shared;
    }

    public ContentServer content() { return content; }
    public YoutubeServer youtube() { return youtube; }
    public String contentBase() { return content.base(); }
    public String youtubeBase() { return youtube.base(); }

    /** Usage: StubServers [contentPort [youtubePort]] (defaults 8081 8082); runs until killed. */
    public static void main(String[] args) throws Exception {
        String data = System.getProperty("stubs.data", "stubs/servers/data");
        StubServers s = new StubServers(Paths.get(data).toAbsolutePath(),
                args.length > 0 ? Integer.parseInt(args[0]) : 8081, args.length > 1 ? Integer.parseInt(args[1]) : 8082);
        System.out.println("draw3d.api=" + s.contentBase());
        System.out.println("draw3d.youtube=" + s.youtubeBase());
        Thread.currentThread().join();
    }
}
