package com.dorvodor.reactor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A JVM of a test's own, on the test's class path and database (database.url),
 * with the stand-in EJB container as its JNDI provider, and a directory of its
 * own (under target/processes) first on its class path: there its
 * LsBpmServices.properties is the main one with the test's changes, and its
 * output is written to output.txt.
 */
public class JavaProcess {

    public final File directory;
    private final File output;
    private final Process process;

    public JavaProcess(File directory, Properties changes, String... mainAndArguments) throws Exception {
        this.directory = directory;
        // Overlays the test's changes on the main properties and writes the result where the child
        // finds it first on its class path.
        Properties settings = ReactorProperties.getProperties("LsBpmServices.properties");
        settings.putAll(changes);
        try (OutputStream out = new FileOutputStream(new File(directory, "LsBpmServices.properties"))) {
            settings.store(out, null);
        }
        // The child runs on this JVM's own java binary. database.url is passed on so both use one
        // database, and --add-opens allows reflection into java.lang.
        List command = new ArrayList(Arrays.asList(new String[] {
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "-Ddatabase.url=" + System.getProperty("database.url"),
                "-Djava.naming.factory.initial=com.dorvodor.stubs.StandInContainer",
                "-Djavax.rmi.CORBA.PortableRemoteObjectClass=com.dorvodor.stubs.StandInNarrow",
                "-cp", directory.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path")}));
        command.addAll(Arrays.asList(mainAndArguments));
        output = new File(directory, "output.txt");
        // Error output joins standard output in one file, so count and waitFor see both.
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
    }

    /** @return a new directory target/processes/&lt;name&gt;-&lt;time&gt; */
    public static File directory(String name) {
        // The nanoTime suffix gives each run a directory of its own.
        File directory = new File("target/processes/" + name + "-" + System.nanoTime());
        directory.mkdirs();
        return directory;
    }

    public String output() throws Exception {
        return new String(Files.readAllBytes(output.toPath()), "UTF-8");
    }

    /** @return how often the output holds the text */
    public int count(String text) throws Exception {
        // A limit of -1 keeps trailing empty pieces, so text at the very end still counts: "a,b,"
        // split on "," gives 3 pieces, count 2.
        return output().split(Pattern.quote(text), -1).length - 1;
    }

    /**
     * Waits until the output holds the text, at most the seconds given.
     *
     * @return whether it does
     */
    public boolean waitFor(String text, int seconds) throws Exception {
        // Polls every 100 ms, so at most seconds*10 checks, and stops early once the process has
        // died.
        for (int i = 0; i < seconds * 10 && !output().contains(text) && process.isAlive(); i++) {
            Thread.sleep(100);
        }
        // Checked once more, so text written just before exit still counts.
        return output().contains(text);
    }

    /** @return the exit code, after the process has ended (at most the seconds given) */
    public int exitCode(int seconds) throws Exception {
        if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
            // The unbounded waitFor below then returns the exit code of the killed process.
            process.destroyForcibly();
        }
        return process.waitFor();
    }

    public void stop() throws Exception {
        // destroy asks the process to end; exitCode forces it after 10 seconds.
        process.destroy();
        exitCode(10);
    }
}
