/*
 * Base class for tests that need the program server. Before each test it copies the tree under
 * stubs/server/data into a fresh temporary folder and starts a ProgramServer on that copy. After
 * each test it stops the server and puts back the default ProxySelector saved when the test
 * instance was made. Subclasses may rewrite a data file with rows() and may make main-thread
 * connections fail with networkOnMainThreadFails().
 */
package net.ixrolin.radio;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import server.ProgramServer;

/** Runs the program server stand-in on a copy of its data, which a test may change. */
public abstract class ServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected Path data;
    protected ProgramServer server;
    /**
     * Saved per test instance; stopServer puts it back, so a selector installed by
     * networkOnMainThreadFails ends with the test.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("data").toPath();
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its contents, starting with the source folder
            // itself; that folder's empty relative path maps to data, which createDirectories
            // accepts although it already exists.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to); else Files.copy(f, to);
            }
        }
        server = Host.startServer(data);
    }

    @After
    public void stopServer() {
        server.stop();
        ProxySelector.setDefault(proxies);
    }

    /** Makes HTTP on the main thread fail, as a phone's StrictMode does for the app. */
    protected void networkOnMainThreadFails() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Java's URL connections ask the default selector for a proxy before connecting,
                // so a request made from the main looper thread fails with this runtime exception.
                if (Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
    }

    /** Replaces a data file's rows, keeping its column names. */
    protected void rows(String file, String... rows) throws IOException {
        // The column names are the first line not starting with #. Comment lines are dropped from
        // the rewritten file, and get() throws if there is no such line. Calling rows(f) with no
        // rows leaves the names followed by one empty line.
        String head = Files.readAllLines(data.resolve(file)).stream().filter(line -> !line.startsWith("#")).findFirst().get();
        Files.write(data.resolve(file), (head + "\n" + String.join("\n", rows) + "\n").getBytes("UTF-8"));
    }
}
