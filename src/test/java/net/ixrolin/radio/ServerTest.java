package net.ixrolin.radio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("data").toPath();
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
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
    }

    /** Replaces a data file's rows, keeping its column names. */
    protected void rows(String file, String... rows) throws IOException {
        String head = Files.readAllLines(data.resolve(file)).stream().filter(line -> !line.startsWith("#")).findFirst().get();
        Files.write(data.resolve(file), (head + "\n" + String.join("\n", rows) + "\n").getBytes("UTF-8"));
    }
}
